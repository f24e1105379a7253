/*
 * Stand-in for the Xiaomi push SDK (MiPush), which is not rebuilt: a push message with its
 * extra key/value pairs (the app reads "code" and "data").
 */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MiPushMessage implements Serializable {

    private final HashMap<String, String> extra = new HashMap<>();

    public Map<String, String> getExtra() {
        return extra;
    }
}
