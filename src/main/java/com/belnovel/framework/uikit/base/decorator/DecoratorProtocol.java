package com.belnovel.framework.uikit.base.decorator;

/**
 * 基于操作时装饰器,对activity的protocol
 */
interface DecoratorProtocol {


    /**
     * 根据setContentViewRealize实现后，配置接好组件。
     * 置配titleBar 和 statusBar。
     */
    void setContentViewOption(int layout, boolean isHaveTitle, boolean isHaveState);

    /**
     * 获取屏幕的背景颜色。
     */
    int getWindowBackground();

    /**
     * 初始化标题。
     */
    void initTitleBarView();

    /**
     * 应用配置完成标题栏
     */
    void configTitleBarView();

    /**
     * Called from setContentView after the title bar is set up. Implementations look up the
     * loading view here, and it may be absent.
     */
    void initStateView();

    /**
     * local method to set your current page's title name
     *
     * @param title 标题
     */
    void setMyTitle(CharSequence title);

    /**
     * local method to set your current page's title name
     *
     * @param titleId 标题资源ID
     */
    void setMyTitle(int titleId);


}
