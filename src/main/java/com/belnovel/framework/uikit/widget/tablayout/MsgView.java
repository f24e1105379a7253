/*
 * TextView subclass with no added behaviour; it only passes the context and attributes through to
 * TextView.
 */
package com.belnovel.framework.uikit.widget.tablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 未读消息提示
 */
public class MsgView extends TextView {

    public MsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
