/*
 * Puts text sent by a web page on the system clipboard, then calls the page's success callback
 * with resultCode "0". The "copyText" value becomes a plain-text clip with no label.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridHandlerCopyTextToPasteboard extends AbstractHybridHandler
{

    public HybridHandlerCopyTextToPasteboard(Context context,
                                             HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, CallbackListener callbackListener)
    {

        try
        {
            // There is no empty-params check here, so a malformed params string throws
            // JSONException and neither callback runs.
            JSONObject jsonParam = new JSONObject(params);

            String successJsBridge = jsonParam.optString("success");

            String faildJsBridge = jsonParam.optString("failed");

            // A missing "copyText" key yields "", so the clipboard is overwritten with an empty
            // clip rather than left as it was.
            String copyText = jsonParam.optString("copyText");

            ClipboardManager clipboardManager = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, copyText);
            clipboardManager.setPrimaryClip(clip);

            JSONObject callbackParams = new JSONObject();

            callbackParams.put("result", "copyTextToPasteboard Success");
            callbackParams.put("resultCode", "0");
            callbackListener.callbackJS(successJsBridge, callbackParams.toString());
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
}
