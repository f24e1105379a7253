/*
 * Answers a page's device-info request with one JSON object. It holds the OS name, OS version, the
 * logged-in user, the environment, the current page path and the network type. That object is
 * nested under "result" with resultCode "0" and goes only to the success callback. The user and
 * page path are left out when absent, while environment is always present.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.belnovel.framework.utils.DeviceUtils;
import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.cache.UserCenter;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerGetDeviceInfo extends AbstractHybridHandler
{
    public HybridHandlerGetDeviceInfo(Context context, HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, CallbackListener callbackListener)
    {
        try
        {
            JSONObject jsonParams = new JSONObject(params);

            String successJsBridge = jsonParams.optString("success");

            JSONObject callbackParams = new JSONObject();
            JSONObject deviceParams = new JSONObject();
            deviceParams.put("operatorSystem", "Android");
            deviceParams.put("systemVersion", Build.VERSION.RELEASE);

            //用户信息
            if(UserCenter.instance().isLogin())
            {
                //获取用户信息
                Gson gson = new Gson();
                // Gson turns the user into a string, so "user" reaches the page as a JSON-encoded
                // string inside the object, not as a nested object.
                String userJson = gson.toJson(UserCenter.instance().getUser());
                deviceParams.put("user", userJson);
            }

            //环境信息
            if(DCPMSApplation.CURRENT_ENV != null && !TextUtils.isEmpty(DCPMSApplation.CURRENT_ENV))
            {
                deviceParams.put("environment", DCPMSApplation.CURRENT_ENV);
            }
            else
            {
                // A null or empty environment is sent as "", so the page can always read the key.
                deviceParams.put("environment", "");
            }

            //当前页面
            if(!TextUtils.isEmpty(webView.curPagePath))
            {
                // The key is left out entirely when the web view has no current page path.
                deviceParams.put("curPagePath", webView.curPagePath);
            }

            //获取当前网络状态
            deviceParams.put("network", DeviceUtils.getNetWorkType(context));

            callbackParams.put("resultCode", "0");
            callbackParams.put("result", deviceParams);

            callbackListener.callbackJS(successJsBridge, callbackParams.toString());
        }
        catch (JSONException e)
        {
            // If params does not parse, no callback is made, so the page waits without a reply.
            e.printStackTrace();
        }
    }
}
