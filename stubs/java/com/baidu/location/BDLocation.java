package com.baidu.location;

/** Stand-in for a Baidu location fix. */
public class BDLocation {
    /** A fix from the network (Wi-Fi and cell towers). */
    public static final int TypeNetWorkLocation = 161;
    /** The location could not be worked out. */
    public static final int TypeServerError = 167;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(int locType, double latitude, double longitude, String addrStr) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The address of the fix (null when there is no fix). */
    public String getAddrStr() {
        return addrStr;
    }

    public String getCountry() {
        return addrStr == null ? null : "中国";
    }
}
