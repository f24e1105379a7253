/*
 * Loads and saves key/value settings in Properties format from three sources: a private
 * api.properties file, the raw resource api, and assets. getUrlPath reads the raw resource
 * directly, not the private copy. copyConfig performs the same first-run copy as EnvConfigLoader
 * and takes the files directory from EnvConfigLoader.mContext, so EnvConfigLoader.init must run
 * first.
 */
package com.belnovel.pms.base.environment;

import android.content.Context;

import com.belnovel.framework.utils.log.CjiaLog;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSApplation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * 加载配置文件Properties
 */
public class PropUtil {


    public static Properties properties;
    public static final String PROPERTY_NAME = "api.properties";
    public static final String DEV_PATH = "dev";
    public static final String FAT_PATH = "fat";
    public static final String PRE_PATH = "pre";
    public static final String PRD_PATH = "prd";


    /**
     * Returns an empty Properties if the private file is missing or unreadable. try-with-resources
     * closes the stream.
     */
    public Properties loadConfig(Context context, String key) {
        Properties properties = new Properties();
        try (FileInputStream stream = context.openFileInput(PROPERTY_NAME)) {
            properties.load(stream);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return properties;
    }
    public void saveConfig(Context context, String key, Properties properties) {
        try {
            final File file = new File(context.getFilesDir(), PROPERTY_NAME);
            // false means overwrite; store rewrites the whole file with the given comment line
            // followed by a timestamp comment.
            FileOutputStream stream = new FileOutputStream(file, false);
            properties.store(stream, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 首次运行时把raw中的默认属性文件拷贝到应用私有目录
     */
    private static void copyConfig(Context context) {
        // Takes the files directory from EnvConfigLoader.mContext, which stays null until
        // EnvConfigLoader.init has run.
        if (new File(EnvConfigLoader.mContext.getFilesDir(), PROPERTY_NAME).exists()) {
            CjiaLog.i("配置文件已经存在,无需拷贝");
            return;
        }
        CjiaLog.i("读取默认位置配置文件");
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getResources().openRawResource(R.raw.api);
            File to = new File(EnvConfigLoader.mContext.getFilesDir(), PROPERTY_NAME);
            fos = new FileOutputStream(to);
            int byteCount;
            byte[] buf = new byte[1024];
            while ((byteCount = is.read(buf)) != -1) {
                fos.write(buf, 0, byteCount);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }


    public static String getUrlPath(String urlKey) {
        // Each call reparses the raw resource; a key that is not present yields null.
        Properties properties = loadResProperties(DCPMSApplation.getInstance().getAppContext(), R.raw.api);
        return (String) properties.get(urlKey);
    }


    /**
     * 加载Assets目录下的属性文件(文件名，包括扩展名)
     */
    public static Properties loadAssetsProperties(Context context, String fileName) {
        Properties properties = new Properties();
        try {
            InputStream is = context.getAssets().open(fileName);
            // An IOException leaves the returned Properties empty.
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

    /**
     * 加载资源文件属性
     *
     * @param resId   R.raw.config(配置资源文件ID)
     */
    public static Properties loadResProperties(Context context, int resId) {
        Properties properties = new Properties();
        // try-with-resources closes the raw stream; a read error returns whatever was loaded,
        // possibly nothing.
        try (InputStream is = context.getResources().openRawResource(resId)) {
            properties.load(is);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return properties;
    }

}
