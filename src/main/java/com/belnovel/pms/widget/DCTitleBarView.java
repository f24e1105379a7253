/*
 * A TitleBarView that applies the same look from both constructors: a theme-colour title
 * background, title theme 100 and a grey underline, so each instance starts styled alike.
 */
package com.belnovel.pms.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.belnovel.framework.uikit.widget.TitleBarView;
import com.belnovel.pms.R;

public class DCTitleBarView extends TitleBarView {
    public DCTitleBarView(Context context) {
        super(context);
        setTheme();
    }

    public DCTitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTheme();
    }

    public void setTheme(){
        setTitleBgResource(R.color.dc_theme_color);
        setTitleTheme(100);
        setTitleUnderLine(R.color.gray_12,0);
    }

}
