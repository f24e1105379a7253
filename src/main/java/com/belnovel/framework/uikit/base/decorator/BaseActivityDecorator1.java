/*
 * Base Activity that wraps a subclass layout in one of four decorator layouts, with or without a
 * title bar and a loading overlay, then styles the title bar and system status bar.
 * BaseActivity.onCreate calls setContentView here, which first runs setContentViewRealize, where
 * the subclass calls a setContentViewOption overload. Only after that are the root view,
 * background, title bar and state view looked up, so they resolve against the decorator just
 * inflated. isImmersion, set by the four-argument overload, decides fitsSystemWindows and is read
 * again by configTitleBarView, so it must be set before the layout is built.
 */
package com.belnovel.framework.uikit.base.decorator;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnovel.framework.R;
import com.belnovel.framework.uikit.base.BaseActivity;
import com.belnovel.framework.uikit.utils.StatusBarUtil;
import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.TitleBarView;
import com.belnovel.framework.uikit.widget.statusbar.compat.ResourceUtils;
import com.belnovel.framework.uikit.widget.statusbar.compat.StatusBarCompat;

/**
 * 用户界面的基类
 * 含标题
 */
public abstract class BaseActivityDecorator1 extends BaseActivity implements DecoratorProtocol {


    //关于标题栏的变量
    public TitleBarView mTitleBarView;
    //关于状态View的变量
    protected LoadingOverLayView mLoadingOverLayView;

    /**
     * Found by R.id.root_view after inflation; null when the chosen decorator has no such view,
     * which setWindowBackground tolerates, while a view of another type there makes the cast throw
     * ClassCastException.
     */
    private LinearLayout rootView;

    /**
     * False by default; the one- and two-argument overloads pass the current value back in, so a
     * value set by an earlier four-argument call is kept.
     */
    private boolean isImmersion = false;

    @Override
    protected void setContentView() {
        setContentViewRealize();
        // Must follow setContentViewRealize, because every view looked up from here on belongs to
        // the layout that call installs.
        rootView = (LinearLayout) findViewById(R.id.root_view);
        setWindowBackground(getWindowBackground());
        initTitleBarView();
        initStateView();
    }


    /**
     * 设置childView组件，默认不带title和状态View。
     *
     * @param layout 子类的布局
     */
    public void setContentViewOption(int layout) {
        setContentViewOption(layout, false, false, isImmersion);
    }

    /**
     * 设置childView组件
     *
     * @param layoutId      子类的布局
     * @param isHaveTitle 是否增加title
     */
    public void setContentViewOption(int layoutId, boolean isHaveTitle) {
        setContentViewOption(layoutId, isHaveTitle, false, isImmersion);
    }


    /**
     * 设置childView组件
     *
     * @param layoutId      子类的布局
     * @param isHaveTitle 是否增加title
     * @param isHaveState 是否增加状态View
     * @param isImmersion 是否沉浸
     */
    public void setContentViewOption(int layoutId, boolean isHaveTitle, boolean isHaveState, boolean isImmersion) {
        // Stored before delegating because the three-argument overload reads this field for
        // setFitsSystemWindows.
        this.isImmersion = isImmersion;
        setContentViewOption(layoutId, isHaveTitle, isHaveState);
    }


    /**
     * 设置childView组件
     *
     * @param layout      子类的布局
     * @param isHaveTitle 是否增加title
     * @param isHaveState 是否增加状态View
     */
    @Override
    public void setContentViewOption(int layout, boolean isHaveTitle, boolean isHaveState) {
        // Each branch picks a decorator layout and puts the subclass layout inside it;
        // fitsSystemWindows is set to the opposite of isImmersion, so an immersive page lays out
        // under the system bars.
        if (isHaveTitle && isHaveState) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator1_title_state, null);
            ViewGroup childView = (ViewGroup) viewGroup.findViewById(R.id.mContent);
            View contentView = LayoutInflater.from(this).inflate(layout, null);
            // Index 0 places the subclass view before the children already in mContent, so those
            // children draw over it.
            childView.addView(contentView, 0);
            viewGroup.setFitsSystemWindows(!isImmersion);
            super.setContentView(viewGroup);
        } else if (isHaveTitle) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator1_title, null);
            // With a non-null parent, inflate attaches the layout directly to the decorator root
            // with the root's layout params, so the content follows the title bar instead of going
            // into an mContent container.
            LayoutInflater.from(this).inflate(layout, viewGroup);
            viewGroup.setFitsSystemWindows(!isImmersion);
            super.setContentView(viewGroup);
        } else if (isHaveState) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator1_state, null);
            ViewGroup childView = (ViewGroup) viewGroup.findViewById(R.id.mContent);
            View contentView = LayoutInflater.from(this).inflate(layout, null);
            childView.addView(contentView, 0);
            viewGroup.setFitsSystemWindows(!isImmersion);
            super.setContentView(viewGroup);
        } else {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator1_null, null);
            ViewGroup childView = (ViewGroup) viewGroup.findViewById(R.id.mContent);
            View contentView = LayoutInflater.from(this).inflate(layout, null);
            childView.addView(contentView, 0);
            viewGroup.setFitsSystemWindows(!isImmersion);
            super.setContentView(viewGroup);
        }
    }

    /**
     * 设置屏幕的背景颜色为自定义资源ID。
     *
     * @param resourceId 背景资源ID
     */
    public void setWindowBackground(int resourceId) {
        if (rootView == null) {
            return;
        }
        rootView.setBackgroundResource(resourceId);
    }

    /**
     * 获取屏幕的背景颜色，默认是白色。
     */
    @Override
    public int getWindowBackground() {
        return R.color.white;
    }

    @Override
    public void initTitleBarView() {
        // Null when the chosen decorator has no title; the back button setup is then skipped, but
        // configTitleBarView still styles the status bar.
        mTitleBarView = (TitleBarView) findViewById(R.id.title_layout);
        if (mTitleBarView != null) {
            mTitleBarView.initLeft(null, R.mipmap.icon_back_black, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The left title button closes this Activity.
                    finish();
                }
            });
        }
        configTitleBarView();
    }

    @Override
    public void configTitleBarView() {
        //1、设置标题栏背景颜色
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // getColor with a Theme argument exists only from API 23, so older devices use the
            // single-argument form; both resolve colorPrimary to a color value.
            setStatusBarColor(getResources().getColor(R.color.colorPrimary, null));
        } else {
            setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        //2、设置状态栏颜色
        if (isImmersion) {
            //沉浸式状态栏
            StatusBarUtil.setBarImmersive1(this);
        } else {
            // Non-immersive pages get a black status bar, using StatusBarCompat from KitKat on and
            // StatusBarUtil below it.
            int statusBarColor = ResourceUtils.getColorId(this, R.color.black);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarCompat.setColor(this, statusBarColor);
            } else {
                StatusBarUtil.setColor(this, statusBarColor);
            }
        }

        // The title background is set again from the colorPrimary resource, so the title bar ends
        // up colorPrimary whichever path step 1 took.
        if (mTitleBarView != null) {
            //配置全局状态栏
            mTitleBarView.setMyStatusBarEnable(isImmersion);
            //背景
            mTitleBarView.setTitleBgResource(R.color.colorPrimary);
            //标题文字颜色
            mTitleBarView.setTitleTheme(100);
            //设置标题底线
            mTitleBarView.setTitleUnderLine(R.color.default_color, 1);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void initStateView() {
        // Null when the chosen decorator has no loading_layout, such as the title-only layout, so
        // subclasses must check it before use.
        mLoadingOverLayView = (LoadingOverLayView) findViewById(R.id.loading_layout);
    }

    /**
     * 设置标题的背景颜色
     *
     * @param resourceId 颜色值
     */
    public void setStatusBarColor(int resourceId) {
        if (mTitleBarView != null) {
            // Receives a resolved color value, not a resource id, and applies it to the title bar
            // background.
            mTitleBarView.setTitleBgColor(resourceId);
        }
    }

    /**
     * local method to set your current page's title name
     *
     * @param title 标题
     */
    @Override
    public void setMyTitle(CharSequence title) {
        if (mTitleBarView != null) {
            // A null title is turned into an empty string before initCenterTitle is called.
            String mTitle = TextUtils.isEmpty(title) ? "" : title.toString();
            mTitleBarView.initCenterTitle(mTitle, null);
        }
    }

    /**
     * local method to set your current page's title name
     *
     * @param titleId 标题资源ID
     */
    @Override
    public void setMyTitle(int titleId) {
        if (mTitleBarView != null) {
            // getString throws Resources.NotFoundException for an id that is not a string
            // resource.
            mTitleBarView.initCenterTitle(getResources().getString(titleId), null);
        }
    }

    /**
     * Subclasses implement this to call one of the setContentViewOption overloads; the views
     * looked up in setContentView come from whatever layout this call installs.
     */
    protected abstract void setContentViewRealize();

}
