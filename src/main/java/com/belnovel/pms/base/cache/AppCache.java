/*
 * Singleton that persists small app settings through XmlDB: a source id that expires, the list of
 * function names, and the current module number. The source id is wrapped in an ExsourceCache so a
 * read can tell whether it has expired. The function list is stored as a JSON envelope whose value
 * field holds the Gson-encoded list.
 */
package com.belnovel.pms.base.cache;

import android.text.TextUtils;

import com.belnovel.framework.uikit.utils.XmlDB;
import com.belnovel.framework.utils.DateUtils;
import com.belnovel.pms.base.cache.entity.ExsourceCache;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AppCache {

    private static AppCache mInstance;
    private static final String key_EXSOURCEID = "key_exsourceid";
    private static final String key_FUNCTIONLIST = "CJIA_PMS_USER_FUNCTOINLIST";
    private static final String key_CURR_MODULE = "WHICH_MODULE";

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static synchronized AppCache getInstance() {
        if (mInstance == null) {
            synchronized (AppCache.class) {
                if (mInstance == null) {
                    mInstance = new AppCache();
                }
            }
        }
        return mInstance;
    }

    public boolean cacheIsAvailable(Date today, Date date) {
        // Compares only the calendar day: 08:00 and 23:59 on the same day give true, while 23:59
        // and 00:01 of the next day give false.
        return DateUtils.format(today, "yyyy/MM/dd").equals(DateUtils.format(date, "yyyy/MM/dd"));
    }

    public void setExsourceid(String exsourceid) {
        // A null or empty id is ignored, so any earlier stored id stays in place.
        if (!TextUtils.isEmpty(exsourceid)) {
            XmlDB.getInstance().saveObject2XmlDB(key_EXSOURCEID, new ExsourceCache(exsourceid));
        }
    }

    public String getExsourceid() {
        ExsourceCache exsourceCache = XmlDB.getInstance().getObject4XmlDB(key_EXSOURCEID, new TypeToken<ExsourceCache>() {
        });
        // Falls back to the fixed default when nothing is stored or the stored entry's validity
        // period has run out.
        if ((exsourceCache != null) && exsourceCache.cacheIsAvailable()) {
            return exsourceCache.exsourceId;
        }
        return "CJIA";
    }

    /**
     * 保存
     *
     * @param list
     */
    public void setFunctionList(ArrayList<String> list) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The list is encoded as a JSON string nested inside an object with key and value
            // fields, and getFunctionList unwraps it in the reverse order.
            jsonObject.put("key", key_FUNCTIONLIST);
            jsonObject.put("value", new Gson().toJson(list));
            XmlDB.getInstance().saveString(key_FUNCTIONLIST, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 取出
     */
    public ArrayList<String> getFunctionList() {
        String json = XmlDB.getInstance().getString(key_FUNCTIONLIST, "");
        JSONObject jsonObject;
        ArrayList<String> values;
        try {
            // With nothing stored, the default empty string fails to parse as a JSON object, so
            // the method returns null rather than an empty list.
            jsonObject = new JSONObject(json);
            String value = jsonObject.getString("value");
            values = new Gson().fromJson(value, new TypeToken<List<String>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return values;
    }

    public void setModule(int module) {
        XmlDB.getInstance().saveInt(key_CURR_MODULE, module);
    }

    public int getModule() {
        // Returns 0 when no module has been saved.
        return XmlDB.getInstance().getInt(key_CURR_MODULE, 0);
    }
}
