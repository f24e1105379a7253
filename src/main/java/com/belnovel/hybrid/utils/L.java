/*
 * Thin logging facade over CjiaLog. Every message goes out under one tag with a Hybrid prefix, and
 * each method calls the CjiaLog level of the same name. String concatenation turns a null msg into
 * "null".
 */
package com.belnovel.hybrid.utils;

import com.belnovel.framework.utils.log.CjiaLog;

@SuppressWarnings("unused")
public class L {
    private static final String TAG = "Cjia";
    private static final String PREFIX = "【 Hybrid 】--- ";

    public static void v(Object msg) {
        CjiaLog.v(TAG, PREFIX + msg);
    }

    public static void d(Object msg) {
        CjiaLog.d(TAG, PREFIX + msg);
    }

    public static void i(Object msg) {
        CjiaLog.i(TAG, PREFIX + msg);
    }

    public static void w(Object msg) {
        CjiaLog.w(TAG, PREFIX + msg);
    }

    public static void e(Object msg) {
        CjiaLog.e(TAG, PREFIX + msg);
    }

    public static void a(Object msg){
        CjiaLog.a(TAG, PREFIX + msg);
    }
}
