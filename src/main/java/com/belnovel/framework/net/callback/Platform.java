/*
 * Hands out one shared Platform whose callback executor posts each Runnable to a Handler on the
 * main Looper, so callbacks run later on the main thread in the order they were posted.
 */
package com.belnovel.framework.net.callback;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * 运行平台：回调在 Android 主线程执行
 */
public class Platform {

    private static final Platform PLATFORM = new Platform();

    private final Executor mainThreadExecutor = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static Platform get() {
        return PLATFORM;
    }

    public Executor defaultCallbackExecutor() {
        return mainThreadExecutor;
    }
}
