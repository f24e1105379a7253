/*
 * Serializable holder for an app's version name, version code and name.
 */
package com.belnovel.record.model;

import java.io.Serializable;

public class AppInfo implements Serializable {
    public String appVersionName;//版本号名称
    public String appVersionCode;
    public String appName;
}
