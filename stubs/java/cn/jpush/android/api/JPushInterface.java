package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

/**
 * Stand-in for the JPush Android SDK entry point. There is no JPush service here: the calls are
 * accepted and nothing is pushed; an alias/tag request is accepted at once (result code 0), and the
 * alias and the stopped state are kept as the service would keep them.
 */
public class JPushInterface {
    /** The alias the device is registered under ("" when none). */
    public static volatile String alias = "";
    private static volatile boolean stopped;

    /** Bundle key of a push's custom JSON extras in the cn.jpush.android.intent.* broadcasts. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        JPushInterface.alias = alias;
        if (callback != null) {
            callback.gotResult(0, alias, tags);
        }
    }

    public static void stopPush(Context context) {
        stopped = true;
    }

    public static void resumePush(Context context) {
        stopped = false;
    }

    public static boolean isPushStopped(Context context) {
        return stopped;
    }
}
