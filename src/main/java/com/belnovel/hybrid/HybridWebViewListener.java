/*
 * Receives load completion, failures as HybridError, and forwarded hybrid handler callbacks from
 * HybridWebView.
 */
package com.belnovel.hybrid;

public interface HybridWebViewListener {
    void hybridWebViewLoadSuccess();
    void hybridWebViewLoadFinished();
    void hybridWebViewLoadFail(HybridError hybridError);
    void hybridHandlerCallbackJS(String callback, String callbackParams);//被hybridHandler回调时的接口
}
