/*
 * Lays out one equal-width TextView per tab entity and tracks which index is selected. setTabData
 * rebuilds the children and reapplies the current index. setCurrentTab repaints every tab: black
 * text and the selected icon for the chosen one, grey text and the unselected icon for the rest. A
 * tap moves the selection and then tells the listener whether it was a new tab or the current one.
 */
package com.belnovel.framework.uikit.widget.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.tablayout.listener.CustomTabEntity;
import com.belnovel.framework.uikit.widget.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

/**
 * 一行等宽的tab，选中的tab文字变深、图标换成选中图标
 */
public class CommonTabLayout extends LinearLayout {

    private ArrayList<CustomTabEntity> mTabEntities = new ArrayList<>();
    private OnTabSelectListener mListener;
    /**
     * Kept across setTabData, so new tab data opens on the same index.
     */
    private int mCurrentTab;

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        mTabEntities = tabEntities;
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(tabEntities.get(i).getTabTitle());
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read before setCurrentTab overwrites mCurrentTab; if read afterwards, every
                    // tap would look like a reselect.
                    boolean reselect = position == mCurrentTab;
                    setCurrentTab(position);
                    if (mListener != null && reselect) {
                        mListener.onTabReselect(position);
                    } else if (mListener != null) {
                        mListener.onTabSelect(position);
                    }
                }
            });
            // Zero width with weight 1 splits the row evenly; for example, four tabs each get a
            // quarter.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        setCurrentTab(mCurrentTab);
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Moves the selection only; the listener is not called.
     */
    public void setCurrentTab(int currentTab) {
        mCurrentTab = currentTab;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == currentTab;
            // Child i is painted from entity i, the order in which setTabData built them.
            CustomTabEntity entity = mTabEntities.get(i);
            tab.setTextColor(selected ? Color.BLACK : Color.GRAY);
            // The icon sits above the text; a resource id of 0 draws none.
            tab.setCompoundDrawablesWithIntrinsicBounds(0, selected ? entity.getTabSelectedIcon() : entity.getTabUnselectedIcon(), 0, 0);
        }
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }
}
