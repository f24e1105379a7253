/*
 * Bottom-anchored dialog that shows a list of selectable text rows in a RecyclerView, with a
 * single button underneath. The caller creates it with newInstance, supplies rows and button text
 * with setListDate, and registers a listener before it is shown. When the view is bound, bindView
 * builds the adapter over the same listDate list the click handlers index into. Tapping a row or
 * the button dismisses the dialog and reports to the listener. Tapping the dimmed overlay only
 * dismisses.
 */
package com.belnovel.pms.widget.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.BaseButton;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.DialogF;
import com.belnovel.framework.uikit.widget.ultra.superadapter.OnItemClickListener;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperViewHolder;
import com.belnovel.pms.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 带背景模糊,可自定义作用区域的dialogFragment
 */
public class DialogFiOS extends DialogF {
    
    private ArrayList<iOSItem> listDate = new ArrayList<>();
    private String buttomTxt ="";
    private BaseButton mBaseButton;
    private DialogAdapter adapter;
    
    private OnDialogFiOSListener listener;
    
    private RelativeLayout rootContent;
    private RecyclerView mRecyclerView;
    
    public DialogFiOS() {
        
    }
    
    /**
     * Configures every instance the same way: empty arguments, 60% dim behind the dialog,
     * dismissal on outside touch, and placement at the bottom of the screen.
     */
    public static DialogFiOS newInstance() {
        DialogFiOS dialog = new DialogFiOS();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        dialog.setDimAmount(0.6f);
        dialog.setCancelOutside(true);
        dialog.setmGravity(Gravity.BOTTOM);
        return dialog;
    }
    
    /**
     * Copies the entries into the dialog's own list, so later changes to the caller's list are not
     * seen. Call this before the view is bound, because bindView reads both the rows and the
     * button text.
     */
    public void setListDate(ArrayList<iOSItem> datas, String btn_txt){
        listDate.clear();
        listDate.addAll(datas);
        buttomTxt = btn_txt;
    }

    @Override
    public void bindView(View v) {
        rootContent = (RelativeLayout) v.findViewById(R.id.choice_window_content);
        mRecyclerView = (RecyclerView) v.findViewById(R.id.window_RecyclerView);
        mBaseButton = (BaseButton) v.findViewById(R.id.mBaseButton);
        mBaseButton.setText(buttomTxt);

        // listDate is set at construction and only cleared and refilled, so the fallback list is
        // never used. The adapter works on the same list object that onBind and the row click
        // handler read.
        adapter = new DialogAdapter(getContext(), listDate !=null? listDate: new ArrayList<iOSItem>(), R.layout.item_recycler_dialog);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(adapter);
        
        setListener();
    }

    @Override
    public void setView(View v, @Nullable Bundle savedInstanceState) {
        super.setView(v, savedInstanceState);
    }
    
    
    /**
     * The listener is called without a null check, so it must be registered before the user can
     * tap a row or the button.
     */
    public void setListener() {
        mBaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { // 按钮
                myDismiss();
                // Index -1 tells the listener the button was tapped, and the button text is passed
                // as the item.
                listener.OnItemDialogFiOSListener(-1, buttomTxt);
            }
        });
        adapter.setOnItemClickListener(new OnItemClickListener() { // 列表监听
            @Override
            public void onItemClick(View itemView, int viewType, int position) {
                myDismiss();
                // position indexes listDate, the list the adapter displays, so the listener
                // receives the iOSItem that was tapped.
                listener.OnItemDialogFiOSListener(position, listDate.get(position));
            }
        });
        rootContent.setOnClickListener(new View.OnClickListener() { // 模糊影遮罩层
            @Override
            public void onClick(View v) {
                myDismiss();
            }
        });
    }
    
    /**
     * Dismisses only while the dialog is showing, so a second tap during dismissal does nothing
     * more.
     */
    private void myDismiss(){
        if(getDialog().isShowing()){
            getDialog().dismiss();
        }
    }

    public void setOnItemDialogFiOSListener(OnDialogFiOSListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_window_recyclerview_no_title;
    }

    public interface OnDialogFiOSListener {
        void OnItemDialogFiOSListener(int index, Object item);
    }
    
    class DialogAdapter extends SuperAdapter<iOSItem> {
        private Context mContext;
        private TextView textView;

        public DialogAdapter(Context context, List<iOSItem> list, int layoutResId) {
            super(context, list, layoutResId);
            this.mContext = context;
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, final int layoutPosition, iOSItem item) {
            textView = (TextView) holder.findViewById(R.id.text);
            textView.setText(item.showText);
            // Row 0 gets the top shape and the last row gets the bottom shape; for three rows that
            // gives top, middle, bottom. With a single row the first branch wins, so it gets the
            // top shape.
            if (layoutPosition == 0) {
                textView.setBackgroundResource(R.drawable.shape_ios_dialog_item_top_bg);
            } else if (layoutPosition == listDate.size() - 1) {
                textView.setBackgroundResource(R.drawable.shape_ios_dialog_item_buttom_bg);
            } else {
                textView.setBackgroundResource(R.drawable.shape_ios_dialog_item_middle_bg);
            }
            // Active rows use the theme color and all others use gray.
            if (item.isActive) {
            	textView.setTextColor(mContext.getResources().getColor(R.color.dc_theme_color));
            } else {
            	textView.setTextColor(mContext.getResources().getColor(R.color.gray_08));
            }
        }
    }
    
    /**
     * Row model: showText is displayed and isActive picks the text color, while itemId and
     * itemCode are only carried back to the listener inside the item.
     */
    public static class iOSItem {
        public long itemId; // 自定义内容，自行处理
        public String itemCode;
        public String showText; // 显示字段
        public boolean isActive; // 是否是被选中的
    }
}
