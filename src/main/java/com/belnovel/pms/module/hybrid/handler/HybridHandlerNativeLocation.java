/*
 * Answers every location request on the page's failed callback with a Chinese failure message and
 * resultCode "10010000". No location is looked up. Empty params return with no reply.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerNativeLocation extends AbstractHybridHandler
{
    public HybridHandlerNativeLocation(Context context, HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, CallbackListener callbackListener)
    {
        if (TextUtils.isEmpty(params))
        {
            return;
        }

        try
        {
            JSONObject jsonParam = new JSONObject(params);
            String successJsBridge = jsonParam.optString("success");
            String faildJsBridge = jsonParam.optString("failed");

            JSONObject callbackParams = new JSONObject();
            callbackParams.put("result", "获取定位信息失败");
            callbackParams.put("resultCode", "10010000");
            // The reply depends on no device state, so each parsable request gets this same
            // failure.
            callbackListener.callbackJS(faildJsBridge, callbackParams.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
