/*
 * Acknowledges a page's request to set the header title, then forwards the same params to the
 * callback listener as a "setheader" native call. The success callback gets a CallBackModel with
 * resultCode "0" and an empty result.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.hybrid.model.CallBackModel;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerSetHeader extends AbstractHybridHandler
{

    public HybridHandlerSetHeader(Context context, HybridWebView webView)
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

            String title = jsonParam.optString("title");

            String successJsBridge = jsonParam.optString("success");

            String faildJsBridge = jsonParam.optString("failed");

            //通知Activity设置Title
            CallBackModel callBackModel = new CallBackModel();
            callBackModel.resultCode = "0";
            callBackModel.result = "";

            Gson gson = new Gson();

            // The success reply is sent before the forward below, so the page hears success
            // whatever the listener then does with the title.
            callbackListener.callbackJS(successJsBridge, gson.toJson(callBackModel));

            // The listener gets the original params string, so it reads the title from the same
            // JSON the page sent.
            callbackListener.callNative("setheader", params);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
