/*
 * Abstract factory building an AbstractHybridHandler from a handler name, context and webView.
 */
package com.belnovel.hybrid;

import android.content.Context;

/**
 * 抽象工厂类
 */

public abstract class AbstractHybridHandlerFactory {
    public abstract AbstractHybridHandler createHybridHandler(Context context, HybridWebView webView, String handlerName);
}
