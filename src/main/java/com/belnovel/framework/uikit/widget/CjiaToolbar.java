package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The title bar under its other name: BaseActivityDecorator1 and 2 cast the same title_layout,
 * so the layouts hold this class.
 */
public class CjiaToolbar extends TitleBarView {

    public CjiaToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
