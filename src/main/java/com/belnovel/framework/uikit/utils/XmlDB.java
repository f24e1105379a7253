/*
 * Singleton key-value store over one private SharedPreferences file. Strings, ints and booleans
 * are written with commit, which writes synchronously. Objects are stored as Gson JSON strings
 * under the same keys, so an object key and a string key with the same name overwrite each other.
 */
package com.belnovel.framework.uikit.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.belnovel.framework.uikit.base.BaseApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * SharedPreferences 键值存储，对象以 Gson JSON 保存
 */
public class XmlDB {

    private static final String FILE_NAME = "cjia_xmldb";
    private static XmlDB instance;

    private final Gson gson = new Gson();

    protected XmlDB() {
    }

    public static synchronized XmlDB getInstance() {
        if (instance == null) {
            instance = new XmlDB();
        }
        return instance;
    }

    protected SharedPreferences getPreferences() {
        // Fetched on each call rather than cached, so it needs BaseApplication to have set the app
        // Context first.
        return BaseApplication.getAppContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public void saveString(String key, String value) {
        getPreferences().edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public void saveInt(String key, int value) {
        getPreferences().edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public void saveBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }

    public void saveObject2XmlDB(String key, Object value) {
        // A null value is written as the text "null", which getObject4XmlDB reads back as null.
        saveString(key, gson.toJson(value));
    }

    /**
     * 没有保存过时返回 null
     */
    public <T> T getObject4XmlDB(String key, TypeToken<T> type) {
        String json = getString(key, null);
        // The TypeToken carries generic types, so a token for a List of a bean class rebuilds bean
        // elements rather than maps.
        return json == null ? null : gson.<T>fromJson(json, type.getType());
    }
}
