/*
 * Shows short toasts with the application Context from BaseApplication, so no Activity is needed,
 * but BaseApplication.onCreate must have run first.
 */
package com.belnovel.framework.uikit.utils;

import android.widget.Toast;

import com.belnovel.framework.uikit.base.BaseApplication;

/**
 * Toast 工具
 */
public class ToastUtils {

    public static void show(String text) {
        Toast.makeText(BaseApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(BaseApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
