package com.huawei.hms.api;

/** Stand-in for HMS's connection result: why HuaweiApiClient.connect() failed. */
public class ConnectionResult {
    /** HMS Core is not installed on the phone. */
    public static final int SERVICE_MISSING = 1;
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
