/*
 * AppCompat button that dims itself to half opacity whenever setEnabled(false) is called and
 * returns to full opacity on setEnabled(true).
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 通用按钮：不可用时变淡
 */
public class BaseButton extends AppCompatButton {

    public BaseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        setAlpha(enabled ? 1f : 0.5f);
    }
}
