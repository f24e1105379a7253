/*
 * A dialog fragment that shows a caller-supplied view inside a scroll view, under a title and
 * beside a close icon. newInstance stores the title in the arguments. setContentView must be
 * called before the view is created, because setView adds customView only at that point. bindView
 * reads the title and finds the views, and setView fills them in and wires the close handlers.
 */
package com.belnovel.framework.uikit.widget.dialog.dialogFragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belnovel.framework.R;

/**
 * Description ：在window里展示自定义的view
 */

public class CustomViewDialogF extends DialogF {

    private String windowTitle;

    private View rootView;
    private ScrollView contentScrollView;
    private ImageView closeImage;
    private TextView titleTxt;
    private View customView;

    public static String key_Title = "title";

    public static CustomViewDialogF newInstance(String windowTitle) {
        CustomViewDialogF customViewDialogF = new CustomViewDialogF();
        Bundle bundle = new Bundle();
        bundle.putString(key_Title, windowTitle);
        customViewDialogF.setArguments(bundle);
        return customViewDialogF;
    }

    /**
     * Only keeps the reference and does not put it in the arguments, so on a recreated instance
     * customView is null and the scroll area stays empty.
     */
    public void setContentView(View view) {
        customView = view;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.view_window_view;
    }

    @Override
    public void bindView(View v) {
        windowTitle = getArguments().getString(key_Title);

        rootView = v.findViewById(R.id.window_rootView);
        contentScrollView = (ScrollView) v.findViewById(R.id.sv_content);
        titleTxt = (TextView) v.findViewById(R.id.txt_title);
        closeImage = (ImageView) v.findViewById(R.id.iv_close);
    }

    @Override
    public void setView(View view, @Nullable Bundle savedInstanceState) {
        super.setView(view, savedInstanceState);

        titleTxt.setText(TextUtils.isEmpty(windowTitle) ? "" : windowTitle);

        if (customView != null) {
            contentScrollView.addView(customView);
            // Posted so the scroll to the top runs after the added view has been laid out; run at
            // once, the scroll view would not yet know its content height.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    contentScrollView.fullScroll(ScrollView.FOCUS_UP);
                }
            });
        }

        setListener();
    }

    public void setListener() {
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDismiss();
            }
        });
        // A tap on the root view closes the dialog as well, not only a tap on the close icon.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDismiss();
            }
        });
    }

    /**
     * Dismisses only while the dialog is showing, so a second tap in quick succession does
     * nothing.
     */
    private void myDismiss() {
        if (getDialog().isShowing()) {
            getDialog().dismiss();
        }
    }

}
