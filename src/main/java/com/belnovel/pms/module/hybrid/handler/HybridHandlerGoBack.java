package com.belnovel.pms.module.hybrid.handler;

import android.app.Activity;
import android.content.Context;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.module.hybrid.base.BaseCjiaHybridActivity;

/**
 * Goes back one page like the back key of a hybrid page: through the web history first, else it
 * closes that page. A page shown as a tab of a main screen is never closed.
 */
public class HybridHandlerGoBack extends AbstractHybridHandler
{

    public HybridHandlerGoBack(Context context, HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, CallbackListener callbackListener)
    {
        if (webView.canGoBack())
        {
            webView.goBack();
        }
        else if (context instanceof BaseCjiaHybridActivity)
        {
            ((Activity) context).finish();
        }
    }
}
