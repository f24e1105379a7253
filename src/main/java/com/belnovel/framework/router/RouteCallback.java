package com.belnovel.framework.router;

import android.net.Uri;

/**
 * 路由结果回调
 */

public interface RouteCallback {

    /**
     * 跳转到指定页面成功
     *
     * @param targetUri 跳转链接
     */
    void succeed(Uri targetUri);

    /**
     * 跳转失败时的回调
     *
     * @param uri uri链接
     * @param msg 提示信息
     */
    void error(Uri uri, String msg);
}
