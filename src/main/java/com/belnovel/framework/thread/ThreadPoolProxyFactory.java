/*
 * Lazily creates one shared five-thread pool; the synchronized getter keeps two first callers from
 * building two pools.
 */
package com.belnovel.framework.thread;

/**
 * 线程池工厂
 */
public class ThreadPoolProxyFactory {

    private static ThreadPoolProxy normalThreadPoolProxy;

    /**
     * 普通后台任务的线程池
     */
    public static synchronized ThreadPoolProxy getNormalThreadPoolProxy() {
        if (normalThreadPoolProxy == null) {
            normalThreadPoolProxy = new ThreadPoolProxy(5);
        }
        return normalThreadPoolProxy;
    }
}
