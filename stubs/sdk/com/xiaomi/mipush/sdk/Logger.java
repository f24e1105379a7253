/*
 * Stand-in for the Xiaomi push SDK (MiPush), which is not rebuilt: the SDK writes no log, so the
 * logger the app installs is not kept.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

    public static void setLogger(Context context, LoggerInterface newLogger) {
    }
}
