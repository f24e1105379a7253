/*
 * Gives the page the current H5 server URL from the application's environment object. On success
 * the page gets {"result":{"restfulURL":url},"resultCode":"0"} on the success callback. A null
 * environment, an empty URL or a NoSuchFieldException each send a Chinese failure message with
 * resultCode "10010000" to the failed callback. Empty params return with no reply.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.base.DCPMSApplation;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerGetEnvironmentInfo extends AbstractHybridHandler
{
    public HybridHandlerGetEnvironmentInfo(Context context, HybridWebView webView)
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
            try
            {
                // The inner try exists because a call in this block throws the checked
                // NoSuchFieldException. That case gets the same failure reply as the empty-URL
                // branch.
                if (DCPMSApplation.environment != null && !TextUtils.isEmpty(DCPMSApplation.environment.getCurrH5ServerURL()))
                {
                    JSONObject resultParams = new JSONObject();
                    resultParams.put("restfulURL", DCPMSApplation.environment.getCurrH5ServerURL());
                    callbackParams.put("result", resultParams);
                    callbackParams.put("resultCode", "0");

                    callbackListener.callbackJS(successJsBridge, callbackParams.toString());
                }
                else
                {
                    callbackParams.put("result", "获取环境信息失败");
                    callbackParams.put("resultCode", "10010000");

                    callbackListener.callbackJS(faildJsBridge, callbackParams.toString());
                }
            }
            catch (NoSuchFieldException e)
            {
                e.printStackTrace();
                callbackParams.put("result", "获取环境信息失败");
                callbackParams.put("resultCode", "10010000");

                callbackListener.callbackJS(faildJsBridge, callbackParams.toString());
            }
        }
        catch (JSONException e)
        {
            // A JSONException from the puts in the inner catch also lands here, and then the page
            // gets no callback.
            e.printStackTrace();
        }
    }
}
