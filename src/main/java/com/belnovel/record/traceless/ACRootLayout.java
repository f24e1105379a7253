/*
 * A FrameLayout placed between an activity's DecorView and its last child, so it sees each touch
 * before the content does. onInterceptTouchEvent records the down position and, on an up that
 * stays within MAX_DISTANCE_FOR_CLICK pixels on both axes, reports the event to BehaviorCollect as
 * a single click. Every path returns FrameLayout's own intercept result, so the content still gets
 * the events as before.
 */
package com.belnovel.record.traceless;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belnovel.record.traceless.behavior.BehaviorCollect;

/**
 * description: 用户点击事件的监听，主要是给View的最外层添加一个 ACRootLayout
 * 在拦截触摸事件时识别单击，并上报给 BehaviorCollect。
 */

public class ACRootLayout extends FrameLayout {
    private static final int MAX_DISTANCE_FOR_CLICK = 100;// 按下与抬起的最大偏移，超过则视为滑动

    public ACRootLayout(Context context) {
        super(context);
    }

    public ACRootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ACRootLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 构造方法，将oldContent与当前的ACRootLayout交换
     */
    public ACRootLayout(Context context, ViewGroup decorView) {
        super(context);
        // With no children the index clamps to 0 rather than going negative.
        int lastIndex = (decorView.getChildCount() - 1 >= 0) ? decorView.getChildCount() - 1 : 0;
        // 将原本的contentView 取下来并添加到ACRootLayout中
        View oldView = decorView.getChildAt(lastIndex);// contentView
        // 1.将focus取下来，转到ACRootLayout
        View focusView = oldView.findFocus();
        // The view must be removed before it is added here, because a View can have only one
        // parent and addView throws IllegalStateException while it is still attached.
        decorView.removeViewAt(lastIndex);
        addView(oldView);
        decorView.addView(this, lastIndex);
        // The focused view may lose focus when its subtree is detached, so focus is requested
        // again after the swap.
        if (focusView != null) {
            focusView.requestFocus();
        }
    }

    int mDownX = 0;
    int mDownY = 0;
    int mUpX = 0;
    int mUpY = 0;
    /**
     * True between a DOWN and the next UP; while it is false, only DOWN events are examined.
     */
    boolean mIsWaitUpEvent = false;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!mIsWaitUpEvent && ev.getAction() != MotionEvent.ACTION_DOWN) {
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = (int) ev.getX();
                mDownY = (int) ev.getY();
                mIsWaitUpEvent = true;
                break;
            case MotionEvent.ACTION_MOVE:

                break;
            case MotionEvent.ACTION_UP:
                mUpX = (int) ev.getX();
                mUpY = (int) ev.getY();
                // 不是滑动，是点击
                if (Math.abs(mUpX - mDownX) <= MAX_DISTANCE_FOR_CLICK && Math.abs(mUpY - mDownY) <= MAX_DISTANCE_FOR_CLICK) {
                    // 只做单击的处理
                    mIsWaitUpEvent = false;
                    onSingleClick(ev);
                    return super.onInterceptTouchEvent(ev);
                } else {
                    mIsWaitUpEvent = false;
                }
                break;
        }

        return super.onInterceptTouchEvent(ev);
    }

    public void onSingleClick(MotionEvent ev) {
        /**
         * 回调注册监听
         */
        BehaviorCollect.getInstance().touchAnyView(this, ev);
    }

}
