/*
 * Holds a reference to a downloaded APK file, passed along as an event object.
 */
package com.belnovel.pms.net.model.events;

import java.io.File;

public class ApkDownLoadEvent {
    public File apkFile;

    public ApkDownLoadEvent(File apkFile) {
        this.apkFile = apkFile;
    }
}
