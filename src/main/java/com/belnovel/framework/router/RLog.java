/*
 * Forwards router log messages to android.util.Log behind one static switch: every method returns
 * without logging until openLog sets the flag, and no method clears it again. All overloads log
 * under the fixed "Router" tag except i(String, String), which uses the tag the caller passes.
 */
package com.belnovel.framework.router;

import android.util.Log;

/**
 * log收集类
 */
class RLog {

    private static final String TAG = "Router";
    /**
     * Shared by every caller in the process and false at start, so each logging call is a no-op
     * until openLog runs.
     */
    private static boolean loggable = false;

    protected static void openLog() {
        loggable = true;
    }

    public static void i(String msg) {
        if (loggable) {
            Log.i(TAG, msg);
        }
    }

    public static void i(String tagRoute, String msg) {
        if (loggable) {
            Log.i(tagRoute, msg);
        }
    }

    public static void w(String msg) {
        if (loggable) {
            Log.w(TAG, msg);
        }
    }

    public static void w(String msg, Throwable tr) {
        if (loggable) {
            Log.w(TAG, msg, tr);
        }
    }

    public static void e(String msg) {
        if (loggable) {
            Log.e(TAG, msg);
        }
    }

    public static void e(String msg, Throwable tr) {
        if (loggable) {
            Log.e(TAG, msg, tr);
        }
    }
}
