/*
 * Abstract base for dialog fragments that span the screen width, placed at the bottom by default.
 * onCreate calls setStyle. onCreateView then strips the title, applies the outside-touch rule,
 * inflates getLayoutRes and passes the view to bindView, after which onViewCreated calls setView.
 * onStart sizes and places the window. Subclasses shape the dialog by overriding the getter hooks,
 * which are read during these lifecycle calls, so their values must be ready before the fragment
 * is shown.
 */
package com.belnovel.framework.uikit.widget.dialog.dialogFragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

public abstract class BaseDialogF extends DialogFragment {
    private static final String TAG = "base_bottom_dialog";
    private static final float DEFAULT_DIM = 0.6f;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The title feature has to be requested before the window gets its content, which is why
        // this comes before inflation.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(getCancelOutside());
        View view = inflater.inflate(getLayoutRes(), container, false);
        // The root fills its parent here; the window's actual size is set later, in onStart.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        bindView(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setView(view,savedInstanceState);
    }

    /**
     * 设置界面
     */
    public abstract void setView(View view, @Nullable Bundle savedInstanceState);


    /**
     * 绑定视图
     */
    public abstract void bindView(View view);


    /**
     * 获取资源布局
     */
    @LayoutRes
    public abstract int getLayoutRes();


    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.dimAmount = getDimAmount();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only a positive value gives a fixed pixel height. The default -1, or 0, falls back to
        // WRAP_CONTENT, so MATCH_PARENT (-1) cannot be asked for through getHeight.
        if (getHeight() > 0) {
            layoutParams.height = getHeight();
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        layoutParams.gravity = getGravity();
        window.setAttributes(layoutParams);
    }


    /**
     * Shows the dialog under getFragmentTag, so subclasses that don't override it all share one
     * tag.
     */
    public void show(FragmentManager manager) {

        show(manager, getFragmentTag());
    }


    public float getDimAmount() {
        return DEFAULT_DIM;
    }

    public boolean getCancelOutside() {
        return true;
    }

    public int getHeight() {
        return -1;
    }

    public int getGravity() {
        return Gravity.BOTTOM;
    }

    public abstract void setStyle();

    public String getFragmentTag() {
        return TAG;
    }


}
