/*
 * Full-area white overlay whose progress bar, image, text and retry button are built in code and
 * switched by show(). It starts in the loading state, and changeLoadingState turns it into the
 * empty state or the failure state with a retry button, or hides it. The retry button returns to
 * the loading state before calling the listener, so a reload starts under a spinner.
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面状态层：加载中、加载失败（可重试）、无数据；完成后隐藏。
 * It starts in the loading state and covers the page below it.
 */
public class LoadingOverLayView extends LinearLayout {

    public enum LoadingState {
        loadingStateComplete, loadingStateGone, loadingStateEmpty, loadingStateFailing
    }

    public interface OnRefreshClickListener {
        void onRefreshBtn();
    }

    private final ProgressBar mProgressBar;
    private final ImageView mImageView;
    private final TextView mTextView;
    private final Button mRefreshButton;
    private OnRefreshClickListener mOnRefreshClickListener;
    private int mNoDataImgResId;
    private String mNoDataTextStr = "暂无数据";

    public LoadingOverLayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.WHITE);
        // Touches stop here instead of reaching the page below.
        setClickable(true);
        mProgressBar = new ProgressBar(context);
        addView(mProgressBar);
        mImageView = new ImageView(context);
        addView(mImageView);
        mTextView = new TextView(context);
        addView(mTextView);
        mRefreshButton = new Button(context);
        mRefreshButton.setText("重新加载");
        mRefreshButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                show(true, 0, null, false);
                if (mOnRefreshClickListener != null) {
                    mOnRefreshClickListener.onRefreshBtn();
                }
            }
        });
        addView(mRefreshButton);
        show(true, 0, null, false);
    }

    public void setOnRefreshClickListener(OnRefreshClickListener listener) {
        mOnRefreshClickListener = listener;
    }

    /**
     * Read only when the empty state is next shown; 0 leaves the image blank.
     */
    public void setNoDataImgResId(int resId) {
        mNoDataImgResId = resId;
    }

    public void setNoDataTextStr(String text) {
        mNoDataTextStr = text;
    }

    public void changeLoadingState(LoadingState state) {
        switch (state) {
            case loadingStateEmpty:
                show(false, mNoDataImgResId, mNoDataTextStr, false);
                break;
            case loadingStateFailing:
                show(false, 0, "加载失败", true);
                break;
            // loadingStateComplete and loadingStateGone both land here and hide the whole overlay;
            // the loading state itself is reachable only from the constructor and the retry
            // button.
            default:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * Always makes the overlay visible and resets every child, so nothing from an earlier state
     * carries over; for example, the retry button hides again when loading restarts, and image id
     * 0 clears the image.
     */
    private void show(boolean loading, int imgResId, String text, boolean refresh) {
        setVisibility(VISIBLE);
        mProgressBar.setVisibility(loading ? VISIBLE : GONE);
        mImageView.setImageResource(imgResId);
        mTextView.setText(text);
        mRefreshButton.setVisibility(refresh ? VISIBLE : GONE);
    }
}
