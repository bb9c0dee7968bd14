package com.huawei.hms.support.api.push;

/** Stand-in for the answer to an HMS get-tags request. */
public interface GetTagResult {
}
