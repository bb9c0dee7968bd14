package com.huawei.hms.support.api.client;

/** Stand-in for an HMS request in flight. Without HMS Core no answer ever comes, so the callback is never called. */
public class PendingResult<R> {
    public void setResultCallback(ResultCallback<R> callback) {
    }
}
