/*
 * Pull-to-refresh frame: a header TextView is kept above the top edge, and the last child is the
 * content. A downward drag is intercepted only while the content is at its top and no refresh is
 * running. Each move then shifts content and header together by half the finger distance through
 * moveTo, which also updates the header label, PtrIndicator and the position listener. Releasing
 * at or beyond the header height locks the pull at that height, sets the loading status and calls
 * onRefreshBegin; a shorter pull returns to 0 at once, and a refreshing pull returns to 0 only
 * when refreshComplete is called.
 */
package com.belnovel.framework.uikit.widget.ultra;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.framework.uikit.widget.ultra.indicator.PtrIndicator;

/**
 * 下拉刷新：内容（最后一个子View）到顶后继续下拉，超过头部高度松手即刷新
 */
public class PtrFrameLayout extends FrameLayout {

    public interface OnUIPositionChangeListener {
        void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator);
    }

    /**
     * Status flow: INIT at rest, PREPARE while dragging, LOADING from release until
     * refreshComplete.
     */
    public final static byte PTR_STATUS_INIT = 1;
    public final static byte PTR_STATUS_PREPARE = 2;
    public final static byte PTR_STATUS_LOADING = 3;

    private final PtrIndicator mPtrIndicator = new PtrIndicator();
    private final TextView mHeaderView;
    private final int mHeaderHeight;
    private final int mTouchSlop;
    private OnUIPositionChangeListener mOnUIPositionChangeListener;
    private byte mStatus = PTR_STATUS_INIT;
    private boolean mIsUnderTouch;
    private float mLastY;

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The 60dp header height is also the pull distance that triggers a refresh.
        mHeaderHeight = ScreenUtil.dip2px(context, 60);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderView.setTextColor(Color.GRAY);
        // Hidden above the top edge until the content is pulled down.
        mHeaderView.setTranslationY(-mHeaderHeight);
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
    }

    public void setOnUIPositionChangeListener(OnUIPositionChangeListener listener) {
        mOnUIPositionChangeListener = listener;
    }

    /**
     * "white" shows the header text in white, for a dark background.
     */
    public void setRefreshType(String type) {
        mHeaderView.setTextColor("white".equals(type) ? Color.WHITE : Color.GRAY);
    }

    /**
     * Called when a pull is released past the header height.
     */
    protected void onRefreshBegin() {
    }

    public void refreshComplete() {
        mStatus = PTR_STATUS_INIT;
        moveTo(0);
    }

    private View getContentView() {
        // The header is added first in the constructor, so the content is whichever child was
        // added last.
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The DOWN position is the baseline for both the slop check and the first move.
            mLastY = event.getY();
        }
        // Example with a slop of 16: DOWN at y 100 and MOVE at 120 is intercepted only if the
        // content cannot scroll up any further. A move to 110, an upward move or a running refresh
        // leaves the event to the children.
        return event.getAction() == MotionEvent.ACTION_MOVE && mStatus != PTR_STATUS_LOADING
                && event.getY() - mLastY > mTouchSlop && !getContentView().canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mStatus == PTR_STATUS_LOADING) {
            // While refreshing, the pull is locked and touches pass through untouched.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                mIsUnderTouch = true;
                mStatus = PTR_STATUS_PREPARE;
                // The page follows the finger at half its speed.
                moveTo(Math.max(0, mPtrIndicator.getCurrentPosY() + (int) (event.getY() - mLastY) / 2));
                // Updated on each move, so each step is measured from the last event, not from
                // DOWN.
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsUnderTouch = false;
                if (mPtrIndicator.getCurrentPosY() >= mHeaderHeight) {
                    mStatus = PTR_STATUS_LOADING;
                    // Pulling past the header snaps back to exactly the header height while
                    // loading.
                    moveTo(mHeaderHeight);
                    onRefreshBegin();
                } else {
                    refreshComplete();
                }
                break;
        }
        return true;
    }

    private void moveTo(int posY) {
        mPtrIndicator.setCurrentPos(posY);
        getContentView().setTranslationY(posY);
        mHeaderView.setTranslationY(posY - mHeaderHeight);
        // Status is set before moveTo, so the label reflects it: the loading text while
        // refreshing, the release text at or past the header height, and the pull text below it.
        mHeaderView.setText(mStatus == PTR_STATUS_LOADING ? "正在刷新..." : posY >= mHeaderHeight ? "松开刷新" : "下拉刷新");
        if (mOnUIPositionChangeListener != null) {
            // Called on every move, including the reset to 0 in refreshComplete.
            mOnUIPositionChangeListener.onUIPositionChange(this, mIsUnderTouch, mStatus, mPtrIndicator);
        }
    }
}
