/*
 * Builds paths under the app's private files directory in a cjia folder, creating folders as they
 * are asked for, and reads or writes whole files as text in a given charset. Reads and writes
 * report failure as null or false instead of throwing, and their finally blocks close the stream
 * through close. The database path comes from the hybrid FileUtil.
 */
package com.belnovel.framework.utils;

import android.content.Context;

import com.belnovel.hybrid.utils.FileUtil;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 文件工具：app 文件都在 files/cjia/ 下
 */
public class FileUtils {

    private static File getDir(Context context, String subDir) {
        // subDir may hold nested folders, e.g. "cache/" gives <filesDir>/cjia/cache.
        File dir = new File(context.getFilesDir(), "cjia/" + subDir);
        // The result of mkdirs is not checked, so a folder that cannot be created only shows up as
        // an error when a file in it is opened.
        dir.mkdirs();
        return dir;
    }

    public static String getDataBasePath(Context context) {
        return FileUtil.getDataBasePath(context);
    }

    /**
     * 返回 根目录 + subDir + fileName，并创建 subDir
     */
    public static String getFilePath(Context context, String subDir, String fileName) {
        // For example, subDir "cache/" and fileName "a.json" give <filesDir>/cjia/cache/a.json.
        return new File(getDir(context, subDir), fileName).getAbsolutePath();
    }

    /**
     * getFilePath(context, "cache/", ...) 所在的目录
     */
    public static String getCjiaCachePath(Context context) {
        return getDir(context, "cache/").getAbsolutePath();
    }

    /**
     * 读取整个文件，失败返回 null
     */
    public static String readString(String path, String charset) {
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(path));
            // The buffer is sized to the file's length when it is opened; readFully must fill it
            // exactly and throws EOFException, an IOException, if the file turns out shorter.
            byte[] data = new byte[(int) new File(path).length()];
            in.readFully(data);
            // An unknown charset name throws UnsupportedEncodingException, which is also an
            // IOException, so it yields null too.
            return new String(data, charset);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * 覆盖写入整个文件
     */
    public static boolean writeString(String path, String content, String charset) {
        OutputStream out = null;
        try {
            // Without append, an existing file is truncated at once; the parent folder must
            // already exist.
            out = new FileOutputStream(path);
            // An unknown charset fails here with an IOException and returns false, after the file
            // has already been truncated.
            out.write(content.getBytes(charset));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /**
     * Errors on close are swallowed so they cannot replace the caller's result.
     */
    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
            }
        }
    }
}
