package com.belnovel.pms.base.decorator;

/**
 * 只暴漏以下几个方法给子类使用
 */
interface DecoratorProtocol {

    /**
     * 设置标题
     *
     * @param title
     */
    void setMyTitle(CharSequence title);

    /**
     * 设置标题
     *
     * @param title
     */
    void setMyTitle(int title);

    /**
     * 显示
     */
    void showProgress();

    /**
     * 关闭
     */
    void dismissProgress();

    /**
     * 当前页背景颜色 默认白色
     * 子类可重写 修改背景颜色
     *
     * @return
     */
    int getWindowBackground();

    /**
     * 隐藏方法体
     */
    void setContentViewOption(int contentViewID, boolean hasTitle, boolean hasState);

    /**
     * 隐藏初始化方法
     */
    void initTitleBarView();

    /**
     * 修改顶部主题色 隐藏逻辑细节
     */
    void configTitleBarView();

    /**
     * 实现子类 实现自定义View控件逻辑
     */
    void initStateView();
}
