package com.belnovel.framework.uikit.widget.statusbar.compat;

import android.app.Activity;
import android.os.Build;

public class StatusBarCompat {

    /**
     * 设置状态栏颜色。Only Lollipop and later can tint the status bar; older versions keep theirs.
     */
    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
