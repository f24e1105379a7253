package com.belnovel.hybrid;

/**
 * interface to communicate from native to js  HybridWebView -->HybridHandler
 */

public interface CallbackListener {
    void callNative(String action, String params);

    /**
     * cbId selects the JS callback that receives jsonResponse.
     */
    void callbackJS(String cbId, String jsonResponse);
}
