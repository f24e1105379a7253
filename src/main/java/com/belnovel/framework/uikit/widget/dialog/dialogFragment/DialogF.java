/*
 * A configurable dialog fragment built through chained setters. create stores the FragmentManager,
 * each setter fills a field that overrides one of BaseDialogF's hook getters, and show() displays
 * the dialog under the stored tag. The caller's ViewListener receives the inflated view in
 * bindView. Layout, height, dim and outside-cancel are written to the saved state and read back in
 * onCreate, so they survive recreation. The listener, manager, tag and gravity are not saved and
 * return to their defaults or null.
 */
package com.belnovel.framework.uikit.widget.dialog.dialogFragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.belnovel.framework.R;

public class DialogF extends BaseDialogF {
    private FragmentManager mFragmentManager;
    private ViewListener mViewListener;

    @LayoutRes
    private int mLayoutRes;
    /**
     * These defaults are copied from the base getters at construction, so an unconfigured instance
     * behaves like BaseDialogF: cancel outside true, dim 0.6, height -1, bottom gravity.
     */
    private boolean mIsCancelOutside = super.getCancelOutside();

    private String mTag = super.getFragmentTag();

    private float mDimAmount = super.getDimAmount();
    private int mHeight = super.getHeight();
    private int mGravity = super.getGravity();

    private static final String KEY_LAYOUT_RES = "bottom_layout_res";
    private static final String KEY_HEIGHT = "bottom_height";
    private static final String KEY_DIM = "bottom_dim";
    private static final String KEY_CANCEL_OUTSIDE = "bottom_cancel_outside";

    public static DialogF create(FragmentManager fragmentManager) {
        DialogF bottomDialog = new DialogF();
        bottomDialog.setFragmentManager(fragmentManager);
        return bottomDialog;
    }

    public interface ViewListener {

        void bindView(View view);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restored after super.onCreate has already called setStyle. That order is fine because
        // these values are read only later, in onCreateView and onStart.
        if (savedInstanceState != null) {
            mLayoutRes = savedInstanceState.getInt(KEY_LAYOUT_RES);
            mHeight = savedInstanceState.getInt(KEY_HEIGHT);
            mDimAmount = savedInstanceState.getFloat(KEY_DIM);
            mIsCancelOutside = savedInstanceState.getBoolean(KEY_CANCEL_OUTSIDE);
        }
    }

    @Override
    public void setStyle() {
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.BottomDialog);
    }

    @Override
    public void setView(View view, @Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_LAYOUT_RES, mLayoutRes);
        outState.putInt(KEY_HEIGHT, mHeight);
        outState.putFloat(KEY_DIM, mDimAmount);
        outState.putBoolean(KEY_CANCEL_OUTSIDE, mIsCancelOutside);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void bindView(View view) {
        // Without a listener, the inflated layout is shown untouched.
        if (mViewListener != null) {
            mViewListener.bindView(view);
        }
    }

    @Override
    public int getLayoutRes() {
        // Stays 0 until setLayoutRes runs or a saved value is restored.
        return mLayoutRes;
    }

    public DialogF setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
        return this;
    }

    public DialogF setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
        return this;
    }

    public DialogF setLayoutRes(@LayoutRes int layoutRes) {
        mLayoutRes = layoutRes;
        return this;
    }

    public DialogF setCancelOutside(boolean cancelOutside) {
        mIsCancelOutside = cancelOutside;
        return this;
    }

    public DialogF setTag(String tag) {
        mTag = tag;
        return this;
    }

    public DialogF setDimAmount(float dimAmount) {
        mDimAmount = dimAmount;
        return this;
    }

    public DialogF setHeight(int height) {
        mHeight = height;
        return this;
    }

    public DialogF setmGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    @Override
    public float getDimAmount() {
        return mDimAmount;
    }

    @Override
    public int getHeight() {
        return mHeight;
    }

    @Override
    public int getGravity() {
        return mGravity;
    }

    @Override
    public boolean getCancelOutside() {
        return mIsCancelOutside;
    }

    @Override
    public String getFragmentTag() {
        return mTag;
    }

    /**
     * Needs create or setFragmentManager first, since the stored manager is passed straight to
     * show.
     */
    public BaseDialogF show() {
        show(mFragmentManager, getFragmentTag());
        return this;
    }
}
