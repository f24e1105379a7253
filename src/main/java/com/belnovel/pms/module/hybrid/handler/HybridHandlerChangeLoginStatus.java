/*
 * Switches the app's native login state when a web page asks, then reports the outcome through the
 * page's JS callbacks. The params JSON carries "loginstatus" and the names of a success and a
 * failed callback. "LOGIN" logs in the hybrid user cached in UserCenter, and "LOGOUT" logs out;
 * both reply with resultCode "0". Any other value replies on the failed callback with resultCode
 * "10010000".
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.base.DCPMSApplation;
import com.belnovel.pms.base.cache.UserCenter;

import org.json.JSONObject;

public class HybridHandlerChangeLoginStatus extends AbstractHybridHandler
{

    public HybridHandlerChangeLoginStatus(Context context, HybridWebView webView)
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

            String loginStatus = jsonParam.optString("loginstatus");

            String successJsBridge = jsonParam.optString("success");
            String faildJsBridge = jsonParam.optString("failed");

            JSONObject callbackParams = new JSONObject();

            // The match is case-sensitive, so "login" takes the failure branch. A missing key
            // gives "" from optString, never null, so equals is safe to call here.
            if(loginStatus.equals("LOGIN"))
            {
                DCPMSApplation.getInstance().login(UserCenter.instance().getHybridUser());

                callbackParams.put("result", "ChangeLogininStatusSuccess");
                callbackParams.put("resultCode", "0");
                callbackListener.callbackJS(successJsBridge, callbackParams.toString());
            }
            else if(loginStatus.equals("LOGOUT"))
            {
                DCPMSApplation.getInstance().logout();

                callbackParams.put("result", "ChangeLogininStatusSuccess");
                callbackParams.put("resultCode", "0");

                callbackListener.callbackJS(successJsBridge, callbackParams.toString());
            }
            else
            {
                callbackParams.put("result", "ChangeLogininStatusFailed");
                callbackParams.put("resultCode", "10010000");

                callbackListener.callbackJS(faildJsBridge, callbackParams.toString());
            }
        }
        catch (Exception e)
        {
            // Because this catch covers any Exception, an error thrown by login or logout also
            // ends here, and the page then gets no callback at all.
            e.printStackTrace();
        }
    }
}
