package com.belnovel.framework.router;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * 通用拦截层，所有跳转都会被拦截。
 * just intercept this url or not，if true，never process that url router again，because the router that have been intercepted all route logic and other RouteInterceptor to this router.
 */

public interface RouteInterceptor {

    /**
     * 执行现有页面跳转逻辑之前，判断当前是否需要对目标页面链接进行拦截
     *
     * @param context 上下文对象
     * @param uri     目标地址
     * @param options Bundle
     * @return true:如果需要拦截此次路由流程 false:不需要拦截
     */
    boolean intercept(Context context, @NonNull Uri uri, @Nullable Bundle options);
}
