/*
 * Button with BaseButton's behaviour unchanged: it dims to half opacity while disabled.
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;

public class SuperButton extends BaseButton {

    public SuperButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
