/*
 * Stand-in for the Xiaomi push SDK (MiPush), which is not rebuilt: registering does nothing, so
 * no push message ever arrives.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
    }
}
