package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** Stand-in for a MiPush message: the custom key/value extras a push carries. */
public class MiPushMessage implements Serializable {
    private Map<String, String> extra = new HashMap<String, String>();

    public Map<String, String> getExtra() {
        return extra;
    }

    public void setExtra(Map<String, String> extra) {
        this.extra = extra;
    }

    @Override
    public String toString() {
        return "MiPushMessage{extra=" + extra + "}";
    }
}
