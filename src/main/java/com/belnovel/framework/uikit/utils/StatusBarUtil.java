/*
 * Status bar helpers: one makes the status bar translucent so content draws under it, and the
 * other sets its colour through StatusBarCompat.
 */
package com.belnovel.framework.uikit.utils;

import android.app.Activity;
import android.view.WindowManager;

import com.belnovel.framework.uikit.widget.statusbar.compat.StatusBarCompat;

public class StatusBarUtil {

    /**
     * 沉浸式：状态栏透明，内容绘制到状态栏下面（KitKat起生效）
     */
    public static void setBarImmersive1(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    public static void setColor(Activity activity, int color) {
        StatusBarCompat.setColor(activity, color);
    }
}
