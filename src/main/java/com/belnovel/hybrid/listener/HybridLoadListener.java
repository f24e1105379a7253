package com.belnovel.hybrid.listener;

/**
 * 描述：Hybrid页面加载状态监听器
 */

public interface HybridLoadListener {

    /**
     * 加载完成
     */
    void hybridLoadCompleted();

    /**
     * 加载失败
     */
    void hybridLoadFailed();

}
