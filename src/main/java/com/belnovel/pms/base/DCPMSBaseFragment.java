/*
 * Base fragment that keeps the Context given in onAttach in mContext, so the field stays null
 * until the fragment is attached.
 */
package com.belnovel.pms.base;

import android.content.Context;

import com.belnovel.framework.uikit.base.BaseFragment;

/**
 * 基类Fragment
 */
public abstract class DCPMSBaseFragment extends BaseFragment {
    public Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }
}
