/*
 * Holds the Bundle of extras for one route request; RouteRequest owns one, and go copies its
 * Bundle into the Intent.
 */
package com.belnovel.framework.router;

import android.os.Bundle;

/**
 * 一次路由请求的参数
 */
public class RouteOptions {

    private Bundle bundle;

    /**
     * 未设置时为 null
     */
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }
}
