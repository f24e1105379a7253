/*
 * Base fragment that inflates the layout id its subclass supplies, then calls initView and setView
 * in that order. It ties Rx subscriptions to its lifetime: every Subscription passed to
 * addSubscrebe is unsubscribed in onDestroy. Progress dialogs go through CustomDialogHelper using
 * the host activity.
 */
package com.belnovel.framework.uikit.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseFragment extends Fragment {

    protected abstract int setContentViewLayoutId();

    protected abstract void initView(View rootView);

    protected abstract void setView();

    private CompositeSubscription mCompositeSubscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(setContentViewLayoutId(), container, false);
        // setView runs after initView, so the views it uses are already found.
        initView(rootView);
        setView();
        return rootView;
    }

    /**
     * 添加订阅
     */
    public void addSubscrebe(Subscription subscription) {
        // Created on the first add, so a fragment that never subscribes has no
        // CompositeSubscription, and onDestroy skips it.
        if (mCompositeSubscription == null) {
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    public void showProgress() {
        CustomDialogHelper.showProgress(getActivity());
    }

    public void dismissProgress() {
        CustomDialogHelper.dismissProgress();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }
}
