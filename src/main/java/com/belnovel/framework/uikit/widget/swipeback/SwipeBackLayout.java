/*
 * Wraps an activity's content in a frame whose left-edge drag slides the page right and finishes
 * the activity once the page leaves the screen. attachToActivity must run first: it sets the
 * activity and moves the decor view's first child in here as the dragged view. A ViewDragHelper
 * captures that view only when a drag starts at the left edge and clamps it to between 0 and the
 * width. On release it settles the view back to 0 or out to the width, with computeScroll driving
 * the settling and onViewPositionChanged finishing the activity when the left edge reaches the
 * width.
 */
package com.belnovel.framework.uikit.widget.swipeback;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑返回：从左边缘拖动页面，拖出屏幕即关闭Activity
 */
public class SwipeBackLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;
    private Activity mActivity;
    private View mContentView;
    /**
     * When false, touches are neither intercepted nor consumed, so the children receive them as
     * usual.
     */
    private boolean mEnable = true;

    public SwipeBackLayout(Context context) {
        super(context);
        mDragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // Only an edge drag captures the page, see onEdgeDragStarted.
                return false;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                // Made translucent when the drag starts, so the activity underneath is drawn as
                // this page moves aside.
                SwipeBackUtils.convertActivityToTranslucent(mActivity);
                mDragHelper.captureChildView(mContentView, pointerId);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                // The full width is the distance the page can travel.
                return getWidth();
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Example with width 1080: left -20 becomes 0 and 1200 becomes 1080, so the page
                // never moves past either side.
                return Math.max(0, Math.min(left, getWidth()));
            }

            @Override
            public void onViewReleased(View child, float xvel, float yvel) {
                // Past half the width, or flung right, the page leaves; otherwise it returns.
                int left = xvel > 0 || child.getLeft() > getWidth() / 2 ? getWidth() : 0;
                // settleCapturedViewAt only starts the animation; invalidate makes computeScroll
                // run to advance it.
                mDragHelper.settleCapturedViewAt(left, 0);
                invalidate();
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                // Settling can report several positions at the width; the isFinishing check keeps
                // finish from being called more than once.
                if (left >= getWidth() && !mActivity.isFinishing()) {
                    mActivity.finish();
                    // No exit animation is played, since the page has already slid off.
                    mActivity.overridePendingTransition(0, 0);
                }
            }
        });
        mDragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
    }

    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    /**
     * Slides the page out to the right; the activity finishes when it is gone.
     */
    public void scrollToFinishActivity() {
        // smoothSlideViewTo returns false when the page is already at the target, and then no
        // position change follows to finish the activity, so it is finished here.
        if (mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0)) {
            invalidate();
        } else {
            mActivity.finish();
        }
    }

    /**
     * Moves the window's content into this layout, which takes its place in the decor view.
     */
    public void attachToActivity(Activity activity) {
        mActivity = activity;
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        // This is 0 when the theme sets no window background; setBackgroundResource(0) then leaves
        // the content without one.
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's first child is the window content, and it is reparented below.
        mContentView = decor.getChildAt(0);
        mContentView.setBackgroundResource(background);
        // A view can have only one parent, so it is removed from the decor before being added
        // here.
        decor.removeView(mContentView);
        addView(mContentView);
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return mEnable && mDragHelper.shouldInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable) {
            return false;
        }
        mDragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    @Override
    public void computeScroll() {
        // Each call advances the settle by one frame; reposting continues until the helper reports
        // that it is done.
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }
}
