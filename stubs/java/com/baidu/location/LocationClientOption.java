package com.baidu.location;

/**
 * Stand-in for Baidu's location request options. The stand-in's fix is the configured position
 * whatever the mode; that setting is taken to be in bd09ll, the coordinate type this app asks for.
 */
public class LocationClientOption {
    public enum LocationMode {
        Battery_Saving
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }
}
