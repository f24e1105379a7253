/*
 * Detects MIUI by reading one system property through reflection on the hidden SystemProperties
 * class; any failure along the way counts as not MIUI.
 */
package com.belnovel.framework.utils;

import android.text.TextUtils;

/**
 * ROM 判断
 */
public class RomUtils {

    /**
     * 小米 MIUI：系统属性 ro.miui.ui.version.name 不为空
     */
    public static boolean isMiui() {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            // get is static, so invoke gets a null receiver; TextUtils.isEmpty below treats both
            // null and "" as absent.
            String name = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(name);
        } catch (Exception e) {
            return false;
        }
    }
}
