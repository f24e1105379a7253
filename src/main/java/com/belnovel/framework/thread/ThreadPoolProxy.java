/*
 * Wraps a fixed-size ThreadPoolExecutor: core and maximum are both poolSize and the queue is
 * unbounded, so extra tasks wait in line instead of adding threads, and idle threads, core ones
 * included, end after 60 seconds.
 */
package com.belnovel.framework.thread;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池代理
 */
public class ThreadPoolProxy {

    private final ThreadPoolExecutor executor;

    public ThreadPoolProxy(int poolSize) {
        executor = new ThreadPoolExecutor(poolSize, poolSize, 60, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        // 空闲时回收线程
        executor.allowCoreThreadTimeOut(true);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
