/*
 * Shows the hybrid loading dialog in this handler's context when the page asks. Params are ignored
 * and no reply is sent. The hide-loading handler closes it again through dismissHybridProgress.
 */
package com.belnovel.pms.module.hybrid.handler;

import android.content.Context;

import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.hybrid.AbstractHybridHandler;
import com.belnovel.hybrid.CallbackListener;
import com.belnovel.hybrid.HybridWebView;

public class HybridHandlerShowLoading extends AbstractHybridHandler
{
    public HybridHandlerShowLoading(Context context, HybridWebView webView)
    {
        super(context, webView);
    }

    @Override
    public void callNative(String params, CallbackListener callbackListener) {
        CustomDialogHelper.showHybridProgress(context);
    }
}
