package com.xiaomi.mipush.sdk;

import android.content.Context;

/** Stand-in for the MiPush SDK entry point. No Xiaomi push service here: the calls are accepted and no result ever comes back. */
public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }

    public static void subscribe(Context context, String topic, String category) {
    }

    public static void unsubscribe(Context context, String topic, String category) {
    }

    public static void setUserAccount(Context context, String account, String category) {
    }

    public static void unsetUserAccount(Context context, String account, String category) {
    }

    public static void setAlias(Context context, String alias, String category) {
    }

    public static void unsetAlias(Context context, String alias, String category) {
    }

    public static void pausePush(Context context, String category) {
    }

    public static void resumePush(Context context, String category) {
    }
}
