package com.baidu.location;

/**
 * Stand-in for Baidu's location request options. The stand-in's fix is the configured position
 * whatever the mode; that setting is taken to be in bd09ll, the coordinate type this app asks for.
 * Only the scan span changes what happens: 1000 ms or more repeats the fix at that interval while
 * the client runs, less gives one fix per start.
 */
public class LocationClientOption {
    public enum LocationMode {
        Hight_Accuracy, Battery_Saving
    }

    int scanSpan;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setOpenGps(boolean openGps) {
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setAddrType(String addrType) {
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
    }

    public void setIsNeedLocationDescribe(boolean isNeedLocationDescribe) {
    }

    public void setIsNeedLocationPoiList(boolean isNeedLocationPoiList) {
    }

    public void setLocationNotify(boolean locationNotify) {
    }

    public void setIgnoreKillProcess(boolean ignoreKillProcess) {
    }

    public void SetIgnoreCacheException(boolean ignoreCacheException) {
    }
}
