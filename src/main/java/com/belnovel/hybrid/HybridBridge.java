/*
 * Runs the built-in native methods that web pages reach through the hybrid URL scheme: setdata
 * stores a JSON parameter string under its key, getdata reads it back with an optional expiry
 * check, and gethttpheader returns the current network header. invoke and invokeMethod pick the
 * method by name. They return false when the name was handled and true when it was not, and
 * HybridWebView treats true as an invoke failure. Each method answers through
 * CallbackListener.callbackJS. It names the page's success or failed JavaScript function, taken
 * from the parameters, and passes a JSON object with resultCode ("0" on success) and result.
 * Stored records live in XmlDB, keyed by the caller's key.
 */
package com.belnovel.hybrid;

import android.text.TextUtils;

import com.belnovel.framework.net.RetrofitCjiaM;
import com.belnovel.framework.net.http.CjiaHeader;
import com.belnovel.framework.uikit.utils.XmlDB;
import com.belnovel.hybrid.hybridModel.HybridMethod;
import com.belnovel.hybrid.model.CallBackModel;
import com.belnovel.hybrid.utils.L;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridBridge {
    private static HybridBridge INSTANCE = null;

    public final static String SUCCESS_CALLBACK = "success";
    public final static String FAILED_CALLBACK = "failed";
    public final static String KEY = "key";
    public final static String VALUE = "value";
    public final static String EXPIRE_TIME = "expireTime";
    public final static String RESULT_CODE = "resultCode";
    public final static String RESULT = "result";
    public final static String HYBRID_METHOD_SHOWLOADING = "showloading";
    public final static String HYBRID_METHOD_HIDELOADING = "hideloading";

    private HybridBridge() {

    }

    /**
     * Creates the instance on the first call under the class lock; later calls return it without
     * locking.
     */
    public static HybridBridge getInstance() {
        if (null == INSTANCE) {
            synchronized (HybridBridge.class) {
                if (null == INSTANCE) {
                    INSTANCE = new HybridBridge();
                    return INSTANCE;
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Returns false for setdata, getdata and gethttpheader, which answer through listener. Returns
     * true for any other name, and then nothing is called.
     */
    public boolean invoke(HybridMethod hybridMethod, final CallbackListener listener) {

        boolean result = true;
        switch (hybridMethod.name) {
            case "setdata":
                setdata(hybridMethod.parameters, listener);
                result = false;
                break;
            case "getdata":
                getdata(hybridMethod.parameters, listener);
                result = false;
                break;
            case "gethttpheader":
                gethttpheader(hybridMethod.parameters, listener);
                result = false;
                break;
        }
        return result;
    }

    /**
     * Looks the name up in the page map held by Hybrid; a name not in the map yields null.
     */
    public Class getPage(String pageName) {
        HashMap<String, Class> pageHashMap = Hybrid.getInstance().getPageHashMap();
        return pageHashMap.get(pageName);
    }

    /**
     * Stores the whole parameter string, not only its value field, so getdata can later read value
     * and expireTime from the same record. Example: {"key":"k","value":{"n":1},"success":"ok"} is
     * saved under k, and ok is called with {"resultCode":"0","result":"1"}. An empty key calls the
     * failed function with 100001. An empty or null param, or text that is not a JSON object,
     * sends no callback at all.
     */
    public void setdata(String param, final CallbackListener listener) {
        JSONObject callbackObj = new JSONObject();

        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject jsonObj = new JSONObject(param);
                String successStr = jsonObj.optString(SUCCESS_CALLBACK);
                String failedStr = jsonObj.optString(FAILED_CALLBACK);
                String keyStr = jsonObj.optString(KEY);
                if (!TextUtils.isEmpty(keyStr)) {
                    XmlDB.getInstance().saveString(keyStr, param);
                    callbackObj.put(RESULT_CODE, "0");
                    callbackObj.put(RESULT, "1");
                    listener.callbackJS(successStr, callbackObj.toString());
                } else {
                    callbackObj.put(RESULT_CODE, "100001");
                    callbackObj.put(RESULT, "未设置需要储存数据的key！");
                    listener.callbackJS(failedStr, callbackObj.toString());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Reads the record setdata saved under key and returns its value field re-serialised by Gson
     * as a string inside result. Failures go to the failed function: 100005 for an empty key,
     * 100004 when nothing is stored, 100002 when expireTime has passed, and 100003 when it cannot
     * be parsed. A JSON error sends nothing.
     */
    public void getdata(String param, final CallbackListener listener) {
        JSONObject callbackObj = new JSONObject();

        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject jsonObj = new JSONObject(param);
                String successStr = jsonObj.optString(SUCCESS_CALLBACK);
                String failedStr = jsonObj.optString(FAILED_CALLBACK);
                String key = jsonObj.optString(KEY);
                if (!TextUtils.isEmpty(key)) {
                    String jsonStr = XmlDB.getInstance().getString(key, "");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        JSONObject keyObj = new JSONObject(jsonStr);
                        String expireTime = keyObj.optString(EXPIRE_TIME);
                        String valueStr = keyObj.optString(VALUE);
                        Gson gson = new Gson();
                        Object resultObj = gson.fromJson(valueStr, Object.class);
                        if (!TextUtils.isEmpty(expireTime)) {
                            // expireTime must follow this 14-digit pattern and is read in the
                            // device's default time zone; a record without it never expires.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                            try {
                                Date date = dateFormat.parse(expireTime);
                                // A time equal to now still counts as valid; only a strictly
                                // earlier time is expired.
                                if (date.getTime() < System.currentTimeMillis()) {
                                    callbackObj.put(RESULT_CODE, "100002");
                                    callbackObj.put(RESULT, "您访问的数据已超过有效期！");
                                    listener.callbackJS(failedStr, callbackObj.toString());
                                    return;
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                                L.e("到期时间" + expireTime + "格式有误");
                                callbackObj.put(RESULT_CODE, "100003");
                                callbackObj.put(RESULT, "无法访问到数据！");
                                listener.callbackJS(failedStr, callbackObj.toString());
                                return;

                            }
                        } else {
                            L.d("无到期时间");
                        }
                        callbackObj.put(RESULT_CODE, "0");
                        callbackObj.put(RESULT, gson.toJson(resultObj));

                        listener.callbackJS(successStr, callbackObj.toString());
                    } else {
                        callbackObj.put(RESULT_CODE, "100004");
                        callbackObj.put(RESULT, "您访问的数据不存在！");
                        listener.callbackJS(failedStr, callbackObj.toString());
                    }
                } else {
                    callbackObj.put(RESULT_CODE, "100005");
                    callbackObj.put(RESULT, "请设置您要查询的key！");
                    listener.callbackJS(failedStr, callbackObj.toString());
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Answers with a Gson-serialised CallBackModel whose result is the header object from
     * RetrofitCjiaM, or with 100006 when there is none. Only the success and failed names are read
     * from param, but an empty param still sends nothing.
     */
    public void gethttpheader(String param, final CallbackListener listener) {
        CallBackModel callBackModel = new CallBackModel();
        if (!TextUtils.isEmpty(param)) {
            try {
                JSONObject jsonObj = new JSONObject(param);
                String successStr = jsonObj.optString(SUCCESS_CALLBACK);
                String failedStr = jsonObj.optString(FAILED_CALLBACK);
                CjiaHeader cjiaHeader = RetrofitCjiaM.getInstance().getCjiaHeader();
                Gson gson = new Gson();
                if (null == cjiaHeader) {
                    callBackModel.resultCode = "100006";
                    callBackModel.result = "读取header失败";
                    listener.callbackJS(failedStr, gson.toJson(callBackModel));
                } else {
                    callBackModel.resultCode = "0";
                    callBackModel.result = cjiaHeader;
                    listener.callbackJS(successStr, gson.toJson(callBackModel));
                }
            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Picks the method by name the same way as invoke, returning false for the three known names
     * and true otherwise. The reflective lookup before the switch does not affect the result; a
     * NoSuchMethodException is only printed.
     */
    public boolean invokeMethod(HybridMethod hybridMethod, Class classz, final CallbackListener listener) {
        try {
            classz.getClass().getMethod(hybridMethod.name);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        boolean result = false;
        switch (hybridMethod.name) {
            case "setdata":
                setdata(hybridMethod.parameters, listener);
                break;
            case "getdata":
                getdata(hybridMethod.parameters, listener);
                break;
            case "gethttpheader":
                gethttpheader(hybridMethod.parameters, listener);
                break;
            default:
                result = true;
                break;
        }
        return result;
    }
}
