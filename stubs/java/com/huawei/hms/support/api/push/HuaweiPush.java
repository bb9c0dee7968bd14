package com.huawei.hms.support.api.push;

import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;

import java.util.Map;

/** Stand-in for HMS push. No HMS Core here: requests stay pending and settings are not applied. */
public class HuaweiPush {
    public static final String PUSH_API = "HuaweiPush.API";

    public static class HuaweiPushApi {
        public static PendingResult<TokenResult> getToken(HuaweiApiClient client) {
            return new PendingResult<TokenResult>();
        }

        public static void deleteToken(HuaweiApiClient client, String token) {
        }

        public static void enableReceiveNormalMsg(HuaweiApiClient client, boolean enable) {
        }

        public static void getPushState(HuaweiApiClient client) {
        }

        /** Returns whether the tags were taken: only a connected client could. */
        public static boolean setTags(HuaweiApiClient client, Map<String, String> tags) {
            return client != null && client.isConnected();
        }

        public static PendingResult<GetTagResult> getTags(HuaweiApiClient client) {
            return new PendingResult<GetTagResult>();
        }
    }
}
