/*
 * Gathers app and device facts from a Context: the package's version and label, the active network
 * type, and the screen size and density. It also builds a text block for crash logs.
 * collectDeviceInfo builds on getAppInfo, so when the package lookup fails, the version lines show
 * whatever AppInfo starts with rather than failing. Screen width and height come from ScreenUtil.
 */
package com.belnovel.framework.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.record.model.AppInfo;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * app 的版本名、版本号和名称
     */
    public static AppInfo getAppInfo(Context context) {
        // Created before the try, so a failed lookup still returns an object whose fields keep
        // AppInfo's initial values.
        AppInfo appInfo = new AppInfo();
        try {
            PackageManager pm = context.getPackageManager();
            // Flags 0 ask for no extra package data; only the basic version fields are read.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            appInfo.appVersionName = info.versionName;
            // versionCode is an int stored as text, e.g. 42 becomes "42".
            appInfo.appVersionCode = String.valueOf(info.versionCode);
            // loadLabel resolves the label from the app's resources as a CharSequence, which
            // String.valueOf turns into plain text.
            appInfo.appName = String.valueOf(info.applicationInfo.loadLabel(pm));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appInfo;
    }

    /**
     * 当前网络类型："WIFI"、"MOBILE" 等，无网络时为 "NONE"
     */
    public static String getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no active network.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is not yet connected also counts as "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        // Any other type falls back to the name the system gives it.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : info.getTypeName();
    }

    public static int getScreenW(Context context) {
        return ScreenUtil.getScreenWidth(context);
    }

    public static int getScreenH(Context context) {
        return ScreenUtil.getScreenHeight(context);
    }

    public static int getScreenDPI(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 崩溃日志头部的设备信息
     */
    public static StringBuilder collectDeviceInfo(Context context) {
        AppInfo appInfo = getAppInfo(context);
        // Each line is key=value ending in a newline; the builder is returned, so a caller can
        // append more before logging.
        return new StringBuilder()
                .append("versionName=").append(appInfo.appVersionName).append("\n")
                .append("versionCode=").append(appInfo.appVersionCode).append("\n")
                .append("MANUFACTURER=").append(Build.MANUFACTURER).append("\n")
                .append("MODEL=").append(Build.MODEL).append("\n")
                .append("RELEASE=").append(Build.VERSION.RELEASE).append("\n")
                .append("SDK_INT=").append(Build.VERSION.SDK_INT).append("\n");
    }
}
