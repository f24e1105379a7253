/*
 * Title bar built in code as a vertical layout. The first row is a 48dp RelativeLayout with a left
 * text on the left, a centred frame holding the title and a right frame holding the right text;
 * below it is an underline view that starts 0 px high. The init methods fill these slots, the
 * custom variants swap the whole content of a frame, and the remaining setters style the
 * background, text colour, status-bar padding and underline.
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.uikit.utils.ScreenUtil;

/**
 * 标题栏：左、中、右三个位置，底部一条分割线
 */
public class TitleBarView extends LinearLayout {

    private final TextView mLeftText;
    private final TextView mTitleText;
    private final TextView mRightText;
    private final FrameLayout mCenterLayout;
    private final FrameLayout mRightLayout;
    private final View mUnderLine;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        RelativeLayout bar = new RelativeLayout(context);
        // 48dp is converted to px through ScreenUtil, for example 96 px at density 2.
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 48)));
        mLeftText = newText(context);
        bar.addView(mLeftText, barParams(RelativeLayout.ALIGN_PARENT_LEFT));
        mCenterLayout = new FrameLayout(context);
        bar.addView(mCenterLayout, barParams(RelativeLayout.CENTER_IN_PARENT));
        mRightLayout = new FrameLayout(context);
        bar.addView(mRightLayout, barParams(RelativeLayout.ALIGN_PARENT_RIGHT));
        mTitleText = newText(context);
        mTitleText.setTextSize(18);
        mCenterLayout.addView(mTitleText);
        mRightText = newText(context);
        mRightLayout.addView(mRightText);
        mUnderLine = new View(context);
        // Added with 0 height, so the line stays invisible until setTitleUnderLine gives it a
        // height; setTitleUnderLine edits these LayoutParams.
        addView(mUnderLine, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private static TextView newText(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(15);
        // 12dp of horizontal padding makes each slot's touch area wider than its text.
        int padding = ScreenUtil.dip2px(context, 12);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Wraps the width, fills the bar's height and applies one positioning rule.
     */
    private static RelativeLayout.LayoutParams barParams(int verb) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(verb);
        return params;
    }

    /**
     * An empty text and icon 0 show nothing in that place.
     */
    private static void initText(TextView textView, String text, int iconRes, OnClickListener listener) {
        textView.setText(text);
        // The icon goes to the left of the text at its own intrinsic size.
        textView.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);
        textView.setOnClickListener(listener);
    }

    public void initLeft(String text, int iconRes, OnClickListener listener) {
        initText(mLeftText, text, iconRes, listener);
    }

    public void initRight(String text, int iconRes, OnClickListener listener) {
        initText(mRightText, text, iconRes, listener);
    }

    /**
     * Changes only the text, leaving any listener or icon set earlier.
     */
    public void initCenterTitle(String title) {
        mTitleText.setText(title);
    }

    public void initCenterTitle(String title, OnClickListener listener) {
        initText(mTitleText, title, 0, listener);
    }

    public void initCenterCustom(View view) {
        // Clearing the frame detaches the built-in title, so calling initCenterTitle afterwards
        // changes a view that is no longer shown.
        mCenterLayout.removeAllViews();
        mCenterLayout.addView(view);
    }

    public void initRightCustom(View view) {
        // The same holds for the right frame: after this, initRight and setBtnRightEnabled act on
        // the detached right text.
        mRightLayout.removeAllViews();
        mRightLayout.addView(view);
    }

    /**
     * A disabled right button is dimmed and ignores clicks.
     */
    public void setBtnRightEnabled(boolean enabled) {
        mRightText.setEnabled(enabled);
        mRightText.setAlpha(enabled ? 1f : 0.4f);
    }

    /**
     * On an immersive page the bar starts below the status bar.
     */
    public void setMyStatusBarEnable(boolean enable) {
        // The system dimen id is 0 when absent, which gives no padding. Passing false also resets
        // the top padding to 0, and setPadding sets the other three sides to 0 as well.
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        setPadding(0, enable && id > 0 ? getResources().getDimensionPixelSize(id) : 0, 0, 0);
    }

    public void setTitleBgColor(int color) {
        setBackgroundColor(color);
    }

    public void setTitleBgResource(int resId) {
        setBackgroundResource(resId);
    }

    /**
     * Theme 100 is white text for a coloured bar; any other theme is dark text.
     */
    public void setTitleTheme(int theme) {
        // Only the three built-in texts are recoloured; views set through initCenterCustom or
        // initRightCustom keep their own colours.
        int color = theme == 100 ? Color.WHITE : Color.DKGRAY;
        mLeftText.setTextColor(color);
        mTitleText.setTextColor(color);
        mRightText.setTextColor(color);
    }

    /**
     * @param height the line height in px; 0 hides it
     */
    public void setTitleUnderLine(int colorRes, int height) {
        mUnderLine.setBackgroundResource(colorRes);
        mUnderLine.getLayoutParams().height = height;
        // requestLayout makes the new height take effect; changing the LayoutParams alone does not
        // trigger a new measure.
        mUnderLine.requestLayout();
    }
}
