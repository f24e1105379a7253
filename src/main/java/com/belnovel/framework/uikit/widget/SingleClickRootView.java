/*
 * A LinearLayout that takes over any touch event with more than one pointer, so a second finger
 * never reaches the child views and only single-pointer gestures get through to them.
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class SingleClickRootView extends LinearLayout {
    public SingleClickRootView(Context context) {
        super(context);
    }

    public SingleClickRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleClickRootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true steals the gesture from the children, so they get ACTION_CANCEL.
        // One-finger events fall through to the default LinearLayout handling.
        if (ev.getPointerCount() > 1) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
