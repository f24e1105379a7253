/*
 * Serializable app description: the version name read through DeviceUtils, plus the appCode and
 * channel values taken from the user-defined configuration.
 */
package com.belnovel.record.model;

import android.content.Context;

import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.record.TraceConstants;
import com.belnovel.record.traceless.ACLifecycleCallBacks;

import java.io.Serializable;

/**
 * app信息
 */
public class SoftInfo implements Serializable {
    public String appVersion;
    public String channel;
    public String appCode;

    public SoftInfo(Context context) {
        appVersion = DeviceUtils.getAppInfo(context).appVersionName;
        // Both casts throw ClassCastException if the stored value for the key is not a String.
        appCode = (String) ACLifecycleCallBacks.getInstance().getUserDefinedConfingByKey(TraceConstants.USER_DEFINED_APPCODE);
        channel = (String) ACLifecycleCallBacks.getInstance().getUserDefinedConfingByKey(TraceConstants.USER_DEFINED_CHANNEL);
    }
}
