/*
 * Returns the cached user to the page. With no user in UserCenter, the failed callback gets a
 * Chinese failure message and resultCode "10010000". Otherwise the success callback gets the user
 * as a JSON object under "result", with resultCode "0".
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.base.cache.UserCenter;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerGetUserInfo extends AbstractHybridHandler
{
    public HybridHandlerGetUserInfo(Context context, HybridWebView webView)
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
            String faildJsBridge = jsonParams.optString("failed");
            JSONObject callbackParams = new JSONObject();

            if (UserCenter.instance().getUser() == null)
            {
                callbackParams.put("result", "获取登录信息失败");
                callbackParams.put("resultCode", "10010000");
                callbackListener.callbackJS(faildJsBridge, callbackParams.toString());
            }
            else
            {
                Gson gson = new Gson();
                // Parsing the Gson output back into a JSONObject nests the user as an object
                // rather than a quoted string. This differs from the "user" field sent by the
                // device-info handler.
                callbackParams.put("result", new JSONObject(gson.toJson(UserCenter.instance().getUser())));
                callbackParams.put("resultCode", "0");
                callbackListener.callbackJS(successJsBridge, callbackParams.toString());
            }
        }
        catch (JSONException e)
        {
            // An unparsable params string, or Gson output that fails to parse, ends here with no
            // reply.
            e.printStackTrace();
        }
    }
}
