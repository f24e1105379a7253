/*
 * Serializable user description whose only field, isLogin, is derived from the user-defined
 * configuration value stored under the isLogin key.
 */
package com.belnovel.record.model;

import com.belnovel.record.TraceConstants;
import com.belnovel.record.traceless.ACLifecycleCallBacks;

import java.io.Serializable;

/**
 * 用户信息
 */
public class UserInfo implements Serializable {//用户信息

    public String isLogin;

    public UserInfo() {
        Object   o = ACLifecycleCallBacks.getInstance().getUserDefinedConfingByKey(TraceConstants.USER_DEFINED_ISLOGIN);
        // Strings pass through as they are, Booleans map true to "1" and false to "0", and other
        // types use toString, so Integer 1 becomes "1". A null value or an empty string yields
        // "0".
        if (o != null && !"".equals(o)) {
            if (o instanceof String) {
                isLogin = (String) o;
            } else if (o instanceof Boolean) {
                isLogin = (Boolean) o ? "1" : "0";
            } else {
                isLogin = o.toString();
            }
        } else {
            isLogin = "0";
        }
    }
}
