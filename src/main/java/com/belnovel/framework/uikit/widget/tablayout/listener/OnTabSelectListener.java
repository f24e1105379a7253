package com.belnovel.framework.uikit.widget.tablayout.listener;

public interface OnTabSelectListener {

    void onTabSelect(int position);

    /**
     * The tab tapped is already the current one.
     */
    void onTabReselect(int position);
}
