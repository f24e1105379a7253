/*
 * Base for handlers answering page calls: subclasses implement callNative with a parameter string
 * and CallbackListener, using the stored context and webView.
 */
package com.belnovel.hybrid;

import android.content.Context;

/**
 * 抽象HandlerHybrid类，分发JS调用的Action
 * 派生类实现具体的业务功能方法
 */

public abstract class AbstractHybridHandler {
    protected Context context;
    protected HybridWebView webView;

    public AbstractHybridHandler(Context context, HybridWebView webView) {
        this.context = context;
        this.webView = webView;
    }

    public abstract void callNative(String params, CallbackListener callback);
}
