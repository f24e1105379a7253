/*
 * Pops several hybrid pages off the page stack when the page asks to go back more than one step.
 * The count comes from "back". No callback is ever sent.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.module.hybrid.CjiaHybridStackManage;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerGoBackStack extends AbstractHybridHandler
{

    public HybridHandlerGoBackStack(Context context, HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, CallbackListener callbackListener)
    {
        try
        {
            JSONObject jsonParam = new JSONObject(params);
            int back = jsonParam.optInt("back");

            // optInt returns 0 for a missing or non-numeric value, so such requests, like negative
            // counts, do nothing.
            if (back > 0)
            {
                CjiaHybridStackManage.instance().popAcBackCount(back);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }
}
