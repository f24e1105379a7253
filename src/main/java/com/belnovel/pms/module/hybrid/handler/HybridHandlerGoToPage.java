/*
 * Opens the page named in the request and passes its url and data to PageInvoke. Failures are
 * reported to the web view's listener as a HybridError, not to JS callbacks. A successful open
 * sends no reply.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;
import android.text.TextUtils;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridError;
import com.belnovel.hybrid.HybridWebView;
import com.belnovel.pms.module.hybrid.PageInvoke;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerGoToPage extends AbstractHybridHandler
{

    public HybridHandlerGoToPage(Context context, HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, CallbackListener callbackListener)
    {

        try
        {
            JSONObject jsonParam = new JSONObject(params);

            String vcName = jsonParam.optString("vc");
            String vcUrl = jsonParam.optString("url");
            String vcData = jsonParam.optString("data");

            //校验参数合法性
            if (TextUtils.isEmpty(vcName))
            {//vc名称为空，通知加载失败
                // With no listener set, both failure cases are silently dropped.
                if (webView.getHybridWebViewListener() != null)
                {
                    webView.getHybridWebViewListener().hybridWebViewLoadFail(new HybridError(HybridError.HybridErrorNoVCCode, HybridError.HybridErrorNoVCDesc));
                }
                return;
            }

            PageInvoke pageInvoke = new PageInvoke(context);
            boolean success = pageInvoke.invoke(vcName, vcUrl, vcData);
            // A false result from invoke is reported as an invoke error, which is kept distinct
            // from the missing-name error above.
            if (!success)
            {
                if (webView.getHybridWebViewListener() != null)
                {
                    webView.getHybridWebViewListener().hybridWebViewLoadFail(new HybridError(HybridError.HybridErrorInvokeCode, HybridError.HybridErrorInvokeDesc));
                }

            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
