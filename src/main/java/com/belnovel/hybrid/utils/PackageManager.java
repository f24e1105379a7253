/*
 * Singleton facade over the hybrid package file operations: checking and renaming directories,
 * unzipping package zips, queuing and running deferred deletes through DeleteUtil, and downloading
 * through one DownloadUtil. cancelDownload acts on that same DownloadUtil the downloads use. Unzip
 * exceptions become false, and an IOException from starting a FileCallBack download goes to the
 * callback's onError.
 */
package com.belnovel.hybrid.utils;

import android.content.Context;

import com.belnovel.framework.net.callback.DownloadCallback;
import com.belnovel.framework.utils.DownloadUtil;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class PackageManager {
    private static PackageManager INSTANCE;
    /**
     * A full zip path must start with the file separator and end with ZIPSuffix; isFullZipPath
     * checks both.
     */
    private static final String ZIPPrefix = File.separator;
    private static final String ZIPSuffix = ".zip";
    private DownloadUtil downloadUtil = new DownloadUtil();
    private DeleteUtil deleteUtil;

    private PackageManager() {
    }

    public static PackageManager getInstance() {
        if (INSTANCE == null) {
            synchronized (PackageManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PackageManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 判断指定目录是否存在
     */
    public boolean isExistDir(String path) {
        return FileUtil.isExistsDir(path);
    }

    /**
     * 重命名指定文件或目录
     */
    public boolean renameDir(String oldPath, String newPath) {
        return FileUtil.renameFile(oldPath, newPath);
    }

    /**
     * 解压缩zip文件到指定目录
     */
    public boolean unZip(String zipPath, String unzipTargetPath) {

        try {
            // A missing zip file is reported as false rather than thrown.
            return ZipUtil.unZipFiles(new File(zipPath), unzipTargetPath, true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 解压缩Asset中的离线包Zip文件到指定目录
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    public boolean unZipAssetsToDir(Context context, String zipPath, String targetPath) {
        try {
            // Any IOException from ZipUtil becomes false.
            return ZipUtil.unZipAssetsToDir(context, zipPath, targetPath, false);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断Zip文件是否存在
     */
    public boolean isExistZip(String zipPath) {
        // The path's shape is checked before the disk: "/data/pkg.zip" passes and must then exist
        // as a regular file, while "pkg.zip" returns false at once.
        if (isFullZipPath(zipPath)) {
            L.d("zip文件存在");
            return FileUtil.isExistsFile(zipPath);
        }
        L.d("zip文件不存在");
        return false;
    }

    /**
     * 判断是否完整的Zip路径：以 "/" 开始，.zip 结尾
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    private boolean isFullZipPath(String zipPath) {
        // The check is case-sensitive, so "/a/b.ZIP" is rejected.
        if (zipPath.startsWith(ZIPPrefix) && zipPath.endsWith(ZIPSuffix)) {
            L.d("完整的zip路径");
            return true;
        } else {
            L.e("不是完整的zip路径");
            return false;
        }
    }

    /**
     * 添加要删除的路径
     */
    public void addDelete(String path) {
        // Only queues the path; nothing is deleted until deleteTemp runs.
        DeleteUtil.getInstance().addDelete(path);
    }

    /**
     * 删除指定目录或文件
     */
    public void deleteFile(String path) {
        // Deletes at once and recursively, unlike addDelete.
        FileUtil.deleteFile(path);
    }

    /**
     * 使用OkHttp从指定url下载zip
     */
    public void downloadZipByOkHttp(String url, FileCallBack callBack) {
        try {
            // An IOException thrown when starting the download is passed to onError with a null
            // call and id 0, so callers see a single error path.
            downloadUtil.startDownload(url, callBack);
        } catch (IOException e) {
            callBack.onError(null, e, 0);
        }
    }

    /**
     * 使用OkHttp从指定url下载zip
     */
    public void downloadZipByOkHttp(String url, DownloadCallback callBack) {
            // Unlike the FileCallBack overload, this one catches no IOException.
            downloadUtil.startDownload(url, callBack);
    }

    /**
     * 取消下载任务
     */
    public void cancelDownload(){
        downloadUtil.cancelDownload();
    }

    public void copyDir(String oldPath, String newPath){
        FileUtil.copyDir(oldPath, newPath);
    }

    public void deleteTemp() {
        // Drains the queue filled by addDelete on the calling thread and blocks until every queued
        // path is processed.
        DeleteUtil.getInstance().startDelete();
    }

}
