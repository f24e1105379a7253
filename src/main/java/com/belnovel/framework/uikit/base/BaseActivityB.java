/*
 * Base Activity with the same lifecycle wiring as BaseActivity: onCreate builds the swipe-back
 * helper, runs setContentView, initView and initData in order, and registers with
 * ActivityCollector. Subscriptions collected through addSubscrebe are cancelled together in
 * onDestroy, which also dismisses the progress dialog and unregisters the Activity. View lookups
 * fall back to the swipe-back helper when the content tree lacks the id.
 */
package com.belnovel.framework.uikit.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.uikit.widget.swipeback.SwipeBackLayout;
import com.belnovel.framework.uikit.widget.swipeback.SwipeBackUtils;
import com.belnovel.framework.uikit.widget.swipeback.app.SwipeBackActivityBase;
import com.belnovel.framework.uikit.widget.swipeback.app.SwipeBackActivityHelper;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public abstract class BaseActivityB extends AppCompatActivity implements SwipeBackActivityBase {
    protected abstract void setContentView();

    protected abstract void initView();

    protected abstract void initData(Bundle savedInstanceState);

    private CompositeSubscription mCompositeSubscription;

    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the subclass hooks, because findViewById only consults the helper once
        // this field is set.
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate();
        setContentView();
        initView();
        initData(savedInstanceState);
        // Runs after initData returns, so an Activity whose hooks throw is never added to
        // ActivityCollector.
        ActivityCollector.addActivity(this, this.getClass());
    }

    /**
     * 取消订阅
     */
    public void unSubscribe() {
        if (mCompositeSubscription != null) {
            // Once unsubscribed, the RxJava 1 composite rejects later additions by unsubscribing
            // them at once, so subscriptions added after this call do not run.
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * 添加订阅
     */
    public void addSubscrebe(Subscription subscription) {
        if (mCompositeSubscription == null) {
            // Lazily created; before the first addSubscrebe call the field is null and unSubscribe
            // skips it.
            mCompositeSubscription = new CompositeSubscription();
        }
        mCompositeSubscription.add(subscription);
    }

    /**
     * 显示加载框
     */
    public void showProgress() {
        CustomDialogHelper.showProgress(this);
    }

    public void dismissProgress() {
        // No Activity is passed here, so CustomDialogHelper alone decides which progress dialog is
        // closed.
        CustomDialogHelper.dismissProgress();
    }


    /**
     * 显示toast
     */
    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * 显示Toast
     */
    public void showToast(String s) {
        ToastUtils.show(s);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Cancels outstanding subscriptions so their callbacks no longer reach this Activity after
        // it is destroyed.
        unSubscribe();

        ActivityCollector.removeActivity(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // mHelper is set in onCreate, which the framework always runs before onPostCreate, so it
        // is non-null here.
        mHelper.onPostCreate();
    }

    @Override
    public View findViewById(int id) {
        View v = super.findViewById(id);
        // Falls back to the swipe-back helper when the content tree has no view with this id; the
        // null check guards calls made before onCreate.
        if (v == null && mHelper != null)
            return mHelper.findViewById(id);
        return v;
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        // Throws NullPointerException when called before onCreate has assigned mHelper.
        return mHelper.getSwipeBackLayout();
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        getSwipeBackLayout().setEnableGesture(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        SwipeBackUtils.convertActivityToTranslucent(this);
        getSwipeBackLayout().scrollToFinishActivity();
    }
}
