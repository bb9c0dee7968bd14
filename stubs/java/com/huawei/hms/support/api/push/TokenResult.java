package com.huawei.hms.support.api.push;

/** Stand-in for the answer to an HMS token request. */
public interface TokenResult {
    String getTokenRes();
}
