package com.belnovel.framework.uikit.widget.swipeback.app;

import com.belnovel.framework.uikit.widget.swipeback.SwipeBackLayout;

public interface SwipeBackActivityBase {

    SwipeBackLayout getSwipeBackLayout();

    void setSwipeBackEnable(boolean enable);

    /**
     * Slides the page away and finishes the activity.
     */
    void scrollToFinishActivity();
}
