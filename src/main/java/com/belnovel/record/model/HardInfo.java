/*
 * Serializable device description attached to behavior and scene records. The constructor fills
 * screen width, height and dpi, the OS type constant, the Android release string, and the client
 * id from the user-defined configuration. Dimension fields are boxed so setters can clear them,
 * and their getters then report 0.
 */
package com.belnovel.record.model;

import android.os.Build;

import com.belnovel.record.TraceConstants;
import com.belnovel.record.traceless.ACLifecycleCallBacks;

import java.io.Serializable;

/**
 * 设备信息
 */
public class HardInfo implements Serializable {//设备信息
    private Long screenWidth;

    private Long screenHeight;//屏幕高度
    private Long dpi;//像素密度

    public String networkStatus;
    public String osType;//系统类型
    public String osVersion;//系统版本

    public String clientId;

    public HardInfo(long width, long height, long dpi) {
        screenWidth = width;
        screenHeight = height;
        this.dpi = dpi;
        osType = TraceConstants.OS_TYPE;
        osVersion = Build.VERSION.RELEASE;
        // The cast throws ClassCastException if the configuration holds a non-String value under
        // this key.
        clientId = (String) ACLifecycleCallBacks.getInstance().getUserDefinedConfingByKey(TraceConstants.USER_DEFINED_CLIENTID);

    }

    /**
     * Returns 0 when the width was cleared through setScreenWidth(null); the same holds for height
     * and dpi below.
     */
    public Long getScreenWidth() {
        return screenWidth != null ? screenWidth : 0;
    }

    public void setScreenWidth(Long screenWidth) {
        this.screenWidth = screenWidth;
    }

    public Long getScreenHeight() {
        return screenHeight != null ? screenHeight : 0;
    }

    public void setScreenHeight(Long screenHeight) {
        this.screenHeight = screenHeight;
    }

    public Long getDpi() {
        return dpi != null ? dpi : 0;
    }

    public void setDpi(Long dpi) {
        this.dpi = dpi;
    }
}
