/*
 * Static file helpers for the hybrid module: building image save paths on external storage,
 * recursive delete and copy, directory creation, renaming, and streaming a Retrofit response body
 * to a file. Most methods log or print failures instead of throwing. Callers learn of failure only
 * through a null or false return, or not at all.
 */
package com.belnovel.hybrid.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belnovel.framework.utils.log.CjiaLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class FileUtil {
    /**
     * Taken relative to the external storage root, because File(parent, child) joins the two
     * parts.
     */
    private static final String imgSavePath = "/image/save/";

    public static final String TAG = "FileUtil";

    /**
     * 以日期命名新图片文件
     */
    @SuppressLint("SimpleDateFormat")
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public static String getSaveFilePath() {

        File file = new File(Environment.getExternalStorageDirectory(), imgSavePath);

        if (!file.exists() && (!file.mkdirs())) {
            return null;
        }

        // The name has one-second resolution, so two calls in the same second give the same path.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MMdd_HHmmss");
        String date = dateFormat.format(new Date()); // 取时间作为图片的名字
        String path = file.getPath() + File.separator + "avatar_" + date + ".jpg";

        // Only the path string is built; no file is created.
        File mImgPath = new File(path);

        CjiaLog.d(TAG, "要保存的图片命名:" + mImgPath.getPath());

        return mImgPath.getPath();
    }

    /**
     * 删除临时目录或者文件
     *
     * @param file 要删除的临时文件或目录
     */
    public static void deleteFile(File file) {
        // Depth-first: children are removed before their directory, since File.delete fails on a
        // non-empty directory. A missing path is ignored, and delete results are not checked.
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] subFiles = file.listFiles();
                for (File f : subFiles) {
                    deleteFile(f);
                }
            }
            file.delete();
        }
    }

    /**
     * 获取头像上传图片的保存路径
     */
    public static String getUploadAvatarPath() {
        String avatarPath = SDCardUtil.getUploadAvatar();
        if (avatarPath == null) {// 存储卡未挂载
            return null;
        }
        File file_bitmap = new File(Environment.getExternalStorageDirectory(), avatarPath);

        if (!file_bitmap.exists() && !file_bitmap.mkdirs()) {// 目录不存在且创建失败
            return null;
        }

        // The file name is always avatar.jpg, so each call yields the same path and a new image
        // replaces the old one.
        String filePath_bitmap = file_bitmap.getPath() + File.separator + "avatar" + ".jpg";// 图片名字命名为avatar.jpg

        File saveImg = new File(filePath_bitmap);

        CjiaLog.d(TAG, "头像上传的图片路径命名:" + saveImg.getPath());

        return saveImg.getPath();
    }

    /**
     * 获得数据库所在目录路径
     */
    public static String getDataBasePath(Context context) {
        // Asks for the path of a database named dbFilesPath and cuts off the last segment, so
        // ".../databases/dbFilesPath" becomes ".../databases". getDatabasePath only builds the
        // path; it creates no file.
        File dbFilePath = context.getDatabasePath("dbFilesPath");
        String absolutePath = dbFilePath.getAbsolutePath();
        return absolutePath.substring(0, absolutePath.lastIndexOf('/'));
    }

    /**
     * 复制整个文件夹的内容
     *
     * @param oldPath String 原文件路径
     * @param newPath String 复制后路径
     */
    public static void copyFolder(String oldPath, String newPath) {

        // Any exception stops the whole copy at that point after logging. Files already copied
        // stay in place.
        try {
            (new File(newPath)).mkdirs(); // 如果文件夹不存在 则建立新文件夹
            File oldDir = new File(oldPath);
            String[] file = oldDir.list();
            File temp;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }

                if (temp.isFile()) {
                    // Both streams close even if copying fails partway. An existing target file is
                    // overwritten.
                    try (FileInputStream input = new FileInputStream(temp);
                         FileOutputStream output = new FileOutputStream(newPath + "/" +
                                 temp.getName())) {
                        // 5 KiB buffer. Only len bytes are written per read, so the last partial
                        // chunk is copied exactly.
                        byte[] b = new byte[1024 * 5];
                        int len;
                        while ((len = input.read(b)) != -1) {
                            output.write(b, 0, len);
                        }
                        output.flush();
                    }
                }
                if (temp.isDirectory()) {// 如果是子文件夹
                    // The nested call first runs mkdirs on the child target, so subfolders are
                    // created before their files are copied.
                    copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i]);
                }
            }
        } catch (Exception e) {
            CjiaLog.e(TAG, "copy folder failed");
            e.printStackTrace();
        }
    }

    /**
     * Returns quietly on an empty path or an existing directory. Otherwise it creates missing
     * parents first, then the folder.
     */
    public static void makeDirs(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }

        File folder = new File(filePath);
        if (folder.exists() && folder.isDirectory()) {
            return;
        }

        if (!folder.getParentFile().exists()) {
            makeDirs(folder.getParent());
        }
        folder.mkdirs();
    }

    /**
     * Wraps the path and delegates to the recursive File overload, so a missing path does nothing.
     */
    public static void deleteFile(String filePath) {
        File dir = new File(filePath);
        deleteFile(dir);
    }

    /**
     * Alias for copyFolder.
     */
    public static void copyDir(String oldPath, String newPath) {
        copyFolder(oldPath, newPath);
    }

    /**
     * 文件重命名
     *
     * @param oldFilePath 原文件路径
     * @param newFilePath 新文件路径
     */
    public static boolean renameFile(String oldFilePath, String newFilePath) {
        boolean result = false;
        File oldFile = new File(oldFilePath);
        // A missing source gives false with no log. If renameTo fails, the failure is logged and
        // false is returned.
        if (oldFile.exists()) {
            File newFile = new File(newFilePath);
            if (oldFile.renameTo(newFile)) {
                result = true;
                L.d(oldFilePath + "-->" + newFilePath + "，文件更名成功！");
            } else {
                L.d(oldFilePath + "-->" + newFilePath + "，警告⚠！文件更名失败");
            }
        }
        return result;
    }

    /**
     * 复制单个文件
     *
     * @param oldPath String 原文件路径 如：c:/fqf.txt
     * @param newPath String 复制后路径 如：f:/fqf.txt
     */
    public static void copyFile(String oldPath, String newPath) {
        try {
            // Does nothing when the source is missing. The target is created or overwritten, but
            // its parent directory must already exist, or FileOutputStream throws and the error is
            // logged.
            int byteread = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { // 文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath)) {
                    byte[] buffer = new byte[1444];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        } catch (Exception e) {
            CjiaLog.e(TAG, "copy file failed");
            e.printStackTrace();
        }
    }

    /**
     * Needs both existence and the right type, so a regular file returns false here and a
     * directory returns false from isExistsFile.
     */
    public static boolean isExistsDir(String path) {
        File file = new File(path);
        return file.exists() && file.isDirectory();
    }

    public static boolean isExistsFile(String path) {
        File file = new File(path);
        return file.exists() && file.isFile();
    }

    /**
     * Creates only the last path segment. If the parent is missing, nothing is created and nothing
     * reports it, because mkdir's result is ignored.
     */
    public static void mkdir(String path) {
        try {
            File filePath = new File(path);
            if (!filePath.exists()) {
                filePath.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the response body into the file in 1 KiB chunks. Returns true at end of stream and
     * false on any I/O error.
     */
    public static boolean writeFile2Disk(Response<ResponseBody> response, File file) {
        OutputStream os = null;

        // body() is read before the try, so a null body throws instead of returning false.
        InputStream is = response.body().byteStream();
        response.body().contentLength();

        try {
            os = new FileOutputStream(file);
            int len;
            byte[] buff = new byte[1024];
            while ((len = is.read(buff)) != -1) {
                os.write(buff, 0, len);
            }
            // The finally block still closes both streams before true is returned.
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
