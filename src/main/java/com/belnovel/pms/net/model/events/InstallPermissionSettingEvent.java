/*
 * Serializable holder for an APK file reference, so the event can be stored or passed where
 * serialization is required.
 */
package com.belnovel.pms.net.model.events;

import java.io.File;
import java.io.Serializable;

/**
 * 跳转界面用于权限授权的时候再次调起安装的意图
 */
public class InstallPermissionSettingEvent implements Serializable {
    public File apkFile;

    public InstallPermissionSettingEvent(File apkFile) {
        this.apkFile = apkFile;
    }
}
