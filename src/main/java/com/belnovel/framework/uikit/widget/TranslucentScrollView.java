/*
 * A ScrollView that passes every scroll position change to one optional listener set through
 * setMyOnScrollChanged, after the normal ScrollView handling has run.
 */
package com.belnovel.framework.uikit.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class TranslucentScrollView extends ScrollView {

    /**
     * Holds only one listener. Each call to the setter replaces the previous one, and null turns
     * the callbacks off.
     */
    private MyOnScrollChanged myOnScrollChanged;

    public void setMyOnScrollChanged(MyOnScrollChanged myOnScrollChanged) {
        this.myOnScrollChanged = myOnScrollChanged;
    }

    public TranslucentScrollView(Context context) {
        super(context);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TranslucentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener gets the new and old horizontal and vertical offsets unchanged, in the same
        // order that onScrollChanged received them.
        if (myOnScrollChanged != null) {
            myOnScrollChanged.onScroll(l, t, oldl, oldt);
        }
    }

    public interface MyOnScrollChanged {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
