/*
 * Keeps the tracking module's values in its own private preferences file, with XmlDB's read and
 * write methods working on that file through getPreferences. getInstance lazily makes one shared
 * instance, and init must run before any read or write, because getPreferences uses the stored
 * context.
 */
package com.belnovel.record.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovel.framework.uikit.utils.XmlDB;

/**
 * 行为追踪模块的 SharedPreferences 存储：与 XmlDB 相同的读写方法，
 * 由 init(Context) 传入 Context，使用单独的文件
 */
public class SharedPreferencesUtils extends XmlDB {

    private static final String FILE_NAME = "cjia_trace";
    private static SharedPreferencesUtils instance;
    private Context context;

    private SharedPreferencesUtils() {
    }

    public static synchronized SharedPreferencesUtils getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtils();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context rather than the one passed in lets this long-lived
        // singleton outlive any activity given to init.
        this.context = context.getApplicationContext();
    }

    @Override
    protected SharedPreferences getPreferences() {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    public void saveLong(String key, long value) {
        // commit writes synchronously, so the value is stored when saveLong returns; its boolean
        // result is not checked.
        getPreferences().edit().putLong(key, value).commit();
    }
}
