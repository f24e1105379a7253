/*
 * Bottom-anchored dialog that lays out one tappable icon-and-label entry per item in a horizontal
 * row, each given an equal share of the screen width. The caller sets the items with setListDate
 * and registers a listener before the view is bound. bindView then inflates the entries and wires
 * the click handlers. Tapping an entry dismisses the dialog and reports that entry's itemCode. The
 * cancel button and the dimmed overlay only dismiss.
 */
package com.belnovel.pms.widget.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.DialogF;
import com.belnovel.pms.R;

import java.util.ArrayList;

/**
 * 带背景模糊,可自定义作用区域的dialogFragment
 */
public class HomeEntranceDialogF extends DialogF {
    
    private LinearLayout homeEntranceLayout;
    
    private RelativeLayout rootContent;
    
    private LinearLayout bottomContent;
    
    private ArrayList<EntranceItem> listDate = new ArrayList<>();
    
    private Button cancelButton;
    
    private OnDialogClickListener listener;
    
    public HomeEntranceDialogF() {
        
    }
    
    public static HomeEntranceDialogF newInstance() {
        HomeEntranceDialogF dialog = new HomeEntranceDialogF();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.setDimAmount(0.6f);
        dialog.setCancelOutside(true);
        dialog.setmGravity(Gravity.BOTTOM);
        return dialog;
    }
    
    /**
     * Copies the items into the dialog's own list; this must happen before bindView, which builds
     * one view per item.
     */
    public void setListDate(ArrayList<EntranceItem> datas){
        listDate.clear();
        listDate.addAll(datas);
    }
    
    public void setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
    }
    
    @Override
    public void bindView(View v) {
        rootContent = (RelativeLayout) v.findViewById(R.id.choice_window_content);
        bottomContent = (LinearLayout) v.findViewById(R.id.bottom_content);
        homeEntranceLayout = (LinearLayout) v.findViewById(R.id.home_entrance_layout);
        cancelButton = (Button) v.findViewById(R.id.cancelButton);
        
        // Clears earlier entries so that binding again does not add duplicates.
        homeEntranceLayout.removeAllViews();
        
        // With an empty list the loop body never runs, so the division by the item count below is
        // never reached.
        for (int i = 0; listDate != null && i < listDate.size(); i++) {
            // Each entry gets the screen width minus the 30 dp offset, divided by the item count,
            // with integer division dropping the remainder. For example, a 1080 px screen with a
            // 90 px offset and 4 items gives 990 / 4 = 247 px each.
            int width = (ScreenUtil.getScreenWidth(getContext()) - ScreenUtil.dip2px(getContext(), 30f)) / listDate.size();
            final EntranceItem item = listDate.get(i);
            
            // The view is inflated without a parent, so its size comes from the layout params
            // passed to addView below.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.view_window_home_entrance_item, null);
            ImageView image = (ImageView) view.findViewById(R.id.home_entrance_image);
            TextView text = (TextView) view.findViewById(R.id.home_entrance_text);
            
            image.setImageResource(item.imageResId);
            text.setText(item.showText);
            
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a listener a tap does nothing and the dialog stays open.
                    if (listener != null) {
                        myDismiss();
                        listener.onClickEntrance(item.itemCode);
                    }
                }
            });
            
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT);
            homeEntranceLayout.addView(view, layoutParams);
        }
        
        setListener();
    }
    
    @Override
    public void setView(View v, @Nullable Bundle savedInstanceState) {
        super.setView(v, savedInstanceState);
        
    }
    
    private void setListener() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 按钮
                myDismiss();
            }
        });
        // Setting even a null click listener makes the view clickable, so taps inside the bottom
        // area are consumed and never reach the overlay's dismiss handler.
        bottomContent.setOnClickListener(null); // 底部区域点击拦截

        rootContent.setOnClickListener(new View.OnClickListener() { // 模糊影遮罩层
            @Override
            public void onClick(View v) {
                myDismiss();
            }
        });
    }

    /**
     * Dismisses only while the dialog is showing, so repeated taps have no further effect.
     */
    private void myDismiss() {
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_window_home_entrance;
    }

    /**
     * Entry model: this dialog reads only imageResId, showText and itemCode; itemId and isActive
     * are not used here.
     */
    public static class EntranceItem {
        public long itemId; // 自定义内容，自行处理
        public String itemCode;
        public String showText;
        public boolean isActive; // 是否是被选中的
        public int imageResId;
    }
    
    public interface OnDialogClickListener {
        void onClickEntrance(String type);
    }
}
