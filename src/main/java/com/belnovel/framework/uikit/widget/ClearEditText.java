/*
 * Edit text that shows a clear icon in the right compound drawable slot only while it has focus
 * and holds text. Text and focus changes both refresh the slot, and a touch released over that
 * slot empties the field. OnTextWatcher is just a TextWatcher type, added with
 * addTextChangedListener.
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除按钮的输入框：有焦点且有内容时右侧显示清除图标，点击清空
 */
public class ClearEditText extends AppCompatEditText {

    public interface OnTextWatcher extends TextWatcher {
    }

    private final Drawable mClearDrawable;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mClearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // setCompoundDrawables draws with the bounds as given, so the icon is sized to a square of
        // the text size in px, for example 32 x 32 for 16sp at density 2.
        int size = (int) getTextSize();
        mClearDrawable.setBounds(0, 0, size, size);
    }

    public void setOnTextWatcher(OnTextWatcher watcher) {
        addTextChangedListener(watcher);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    /**
     * Keeps the other compound drawables, so a left icon set by the caller stays.
     */
    private void updateClearIcon() {
        // Null while the super constructor sets the first text.
        if (mClearDrawable == null) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        // Index 2 is the right slot; indexes 0, 1 and 3 are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], isFocused() && length() > 0 ? mClearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getTotalPaddingRight includes the right drawable and its padding, so an x past the width
        // minus that value lands on the icon; clearing the text then hides the icon through
        // onTextChanged.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() > getWidth() - getTotalPaddingRight()) {
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
