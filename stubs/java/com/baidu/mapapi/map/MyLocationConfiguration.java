package com.baidu.mapapi.map;

/** Stand-in for the Baidu map SDK's location layer settings. */
public class MyLocationConfiguration {
    public enum LocationMode {
        NORMAL
    }
}
