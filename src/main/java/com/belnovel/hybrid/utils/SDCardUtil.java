/*
 * Builds absolute paths under the external storage root for downloads, images and avatars. Each
 * getter checks the mount state when it is called and returns null when storage is not mounted, so
 * callers must handle null.
 */
package com.belnovel.hybrid.utils;

import android.os.Environment;

import com.belnovel.framework.utils.log.CjiaLog;

import java.io.File;

import junit.framework.Assert;

public class SDCardUtil {
    public static final String TAG = "SDCardUtil";
    /**
     * Read once when the class loads, so it does not follow later mount changes; the getters query
     * the state again each time.
     */
    private static String SDStateString = Environment.getExternalStorageState();

    /**
     * Also fixed when the class loads, with a trailing separator.
     */
    private static final String SDCardRoot = Environment.getExternalStorageDirectory() + File.separator;

    public static final String DIR_DOWNLOAD =  SDCardRoot + "download/";

    /**
     * 获取 SDCard 根目录
     */
    public static String getSDPath(){
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        } else {
            CjiaLog.e(TAG, "sdcard path not exist");
            Assert.assertEquals(1, 1);
        }
        return sdDir == null ? null : sdDir.toString();
    }

    /**
     * 获取 SDCard 下载路径
     */
    public static String getDownloadPath(){
        String downloadPath = "/download/";
        String sdPath = getSDPath();
        // For a storage root R this yields "R/download/", ending in a separator.
        return sdPath == null ? null : sdPath + downloadPath;
    }

    /**
     * 配置文件根目录地址
     */
    public static String getAppRootPath(){
        // Same as getSDPath: the storage root itself, with no trailing separator.
        return getSDPath();
    }

    /**
     * 获取 SDCard 图片路径
     */
    public static String getImagePath(){
        String imgPath = "/image/";
        String sdPath = getSDPath();
        return sdPath == null ? null : sdPath + imgPath;
    }

    /**
     * 保存头像图片的路径
     */
    public static String getUploadAvatar() {
        String avatarPath = "/avatar/";
        String sdPath = getSDPath();
        return sdPath == null ? null : sdPath + avatarPath;
    }


}
