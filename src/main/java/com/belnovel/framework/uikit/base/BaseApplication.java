/*
 * Stores the Application as a static Context in onCreate, so getAppContext returns null until that
 * has run; ToastUtils and XmlDB both read it.
 */
package com.belnovel.framework.uikit.base;

import android.app.Application;
import android.content.Context;

/**
 * Application 基类，保存全局 Context
 */
public class BaseApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
