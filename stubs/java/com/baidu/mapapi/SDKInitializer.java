package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK's start-up call; the stand-in map and location need no set-up. */
public class SDKInitializer {
    public static void initialize(Context context) {
    }
}
