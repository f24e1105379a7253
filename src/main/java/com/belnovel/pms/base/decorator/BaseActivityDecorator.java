/*
 * Base activity that wraps every subclass layout in one of four container layouts, chosen by
 * whether a title bar and a loading area are wanted, and then styles the title bar and status bar.
 * The setContentView hook calls setContentViewRealize first, and the subclass must set its layout
 * there through a setContentViewOption overload. Only then are the root view, title bar and
 * loading overlay found by id and configured. The isImmersion flag is shared state: it is set
 * before the layout is built, decides fitsSystemWindows there, and later picks the immersive or
 * colored status bar in configTitleBarView.
 */
package com.belnovel.pms.base.decorator;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.belnovel.framework.uikit.base.BaseActivity;
import com.belnovel.framework.uikit.utils.StatusBarUtil;
import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.TitleBarView;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.framework.uikit.widget.statusbar.compat.ResourceUtils;
import com.belnovel.framework.uikit.widget.statusbar.compat.StatusBarCompat;
import com.belnovel.pms.R;

/**
 * 基类Activity
 */
public abstract class BaseActivityDecorator extends BaseActivity implements DecoratorProtocol {

    protected LoadingOverLayView mLoadingOverLayView;
    //根view
    private LinearLayout rootView;
    //标题栏
    public TitleBarView mTitleBarView;
    //是否沉浸
    private boolean isImmersion = false;

    /**
     * 设置界面
     */
    @Override
    protected void setContentView() {
        setContentViewRealize();
        // Looked up only after the subclass has set its layout, since findViewById finds nothing
        // before that.
        rootView = (LinearLayout) findViewById(R.id.root_view);
        // Applies the color resource from getWindowBackground, white unless a subclass overrides
        // it, to the root view.
        setWindowBackground(getWindowBackground());
        initTitleBarView();
        initStateView();
    }

    /**
     * 继承的子类 实现setContentView方法
     */
    protected abstract void setContentViewRealize();

    /**
     * 设置界面 默认不含有标题栏
     */
    public void setContentViewOption(int contentViewID) {
        // The one- and two-argument overloads pass on the current isImmersion, so a choice made by
        // an earlier four-argument call carries over.
        setContentViewOption(contentViewID, false, false, isImmersion);
    }

    /**
     * 设置界面
     *
     * @param contentViewID contentViewID
     * @param hasTitle      是否含有标题栏 如果是Fragment 请用setContentView
     */
    public void setContentViewOption(int contentViewID, boolean hasTitle) {
        setContentViewOption(contentViewID, hasTitle, false, isImmersion);
    }

    /**
     * 设置界面
     *
     * @param contentViewID 内容View
     * @param hasTitle      是否含有标题栏?
     * @param hasState      是否含有加载栏
     * @param isImmersion   是否实现沉浸式
     */
    public void setContentViewOption(int contentViewID, boolean hasTitle, boolean hasState, boolean isImmersion) {
        // Stored before building, because the three-argument overload reads it for
        // fitsSystemWindows and configTitleBarView reads it afterwards.
        this.isImmersion = isImmersion;
        setContentViewOption(contentViewID, hasTitle, hasState);
    }

    @Override
    public void setContentViewOption(int contentViewID, boolean hasTitle, boolean hasState) {
        if (hasTitle && hasState) {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator_title_state, null);
            ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.mContent);
            // The user layout is inflated without a parent, dropping root attributes that need
            // one, and is placed first in the mContent container.
            View userView = LayoutInflater.from(this).inflate(contentViewID, null);
            contentContainer.addView(userView, 0);
            // When immersive, the container does not fit system windows, so content can extend
            // under the status bar; otherwise it applies the system bar insets as padding.
            contentView.setFitsSystemWindows(!isImmersion);
            super.setContentView(contentView);
        } else if (hasTitle) {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator_title, null);
            // Here the container is the parent given to inflate, so the user layout is appended to
            // it directly with its layout parameters kept.
            LayoutInflater.from(this).inflate(contentViewID, contentView);
            contentView.setFitsSystemWindows(!isImmersion);
            super.setContentView(contentView);
        } else if (hasState) {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator_state, null);
            ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.mContent);
            View userView = LayoutInflater.from(this).inflate(contentViewID, null);
            contentContainer.addView(userView, 0);
            contentView.setFitsSystemWindows(!isImmersion);
            super.setContentView(contentView);
        } else {
            // Even without bars, the user layout is wrapped in a container rather than set
            // directly.
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_decorator_null, null);
            ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.mContent);
            View userView = LayoutInflater.from(this).inflate(contentViewID, null);
            contentContainer.addView(userView, 0);
            contentView.setFitsSystemWindows(!isImmersion);
            super.setContentView(contentView);
        }
    }

    /**
     * 设置默认背景
     *
     * @param windowBackground
     */
    public void setWindowBackground(int windowBackground) {
        if (rootView == null) {
            return;
        }
        rootView.setBackgroundResource(windowBackground);
    }


    @Override
    public void initTitleBarView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_layout);
        if (mTitleBarView != null) {
            // The back icon closes the activity.
            mTitleBarView.initLeft(null, R.mipmap.icon_back_black, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }
        // Runs even when there is no title bar, so the status bar styling still applies.
        configTitleBarView();
    }

    @Override
    public void configTitleBarView() {
        // getColor with a theme argument exists from API 23 on; older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // setStatusBarColor colors the title bar background, and only when a title bar exists.
            setStatusBarColor(getResources().getColor(R.color.dc_theme_color, null));
        } else {
            setStatusBarColor(getResources().getColor(R.color.dc_theme_color));
        }

        // Immersive pages get an immersive status bar; others get it colored with the theme color,
        // through StatusBarCompat on KitKat and later.
        if (isImmersion) {
            StatusBarUtil.setBarImmersive1(this);
        } else {
            int resId = ResourceUtils.getColorId(this, R.color.dc_theme_color);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                StatusBarCompat.setColor(this, resId);
            } else {
                StatusBarUtil.setColor(this, resId);
            }
        }
        // The background resource set below uses the same theme color that setStatusBarColor
        // applied above.
        if (mTitleBarView != null) {
            //设置沉浸式效果
            mTitleBarView.setMyStatusBarEnable(isImmersion);
            //设置背景
            mTitleBarView.setTitleBgResource(R.color.dc_theme_color);
            //设置标题主题
            mTitleBarView.setTitleTheme(100);
            //设置标题底下的阴影
            mTitleBarView.setTitleUnderLine(R.color.gray_12, 0);
        }
    }

    /**
     * 切换屏幕
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 模拟抽取LoadingOverLayView 基类 实现处理Loading页面显示隐藏
     */
    @Override
    public void initStateView() {
        // Null when the current layout has no view with this id.
        mLoadingOverLayView = (LoadingOverLayView) findViewById(R.id.loading_layout);
    }

    /**
     * 设置标题栏背景颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color) {
        if (mTitleBarView != null) {
            mTitleBarView.setTitleBgColor(color);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setMyTitle(CharSequence title) {
        if (mTitleBarView != null) {
            // A null or empty title is shown as an empty string.
            mTitleBarView.initCenterTitle(TextUtils.isEmpty(title) ? "" : title.toString(), null);
        }
    }

    /**
     * 设置标题
     *
     * @param title
     */
    @Override
    public void setMyTitle(int title) {
        if (mTitleBarView != null) {
            mTitleBarView.initCenterTitle(getResources().getString(title), null);
        }
    }


    @Override
    public void showProgress() {
        CustomDialogHelper.showProgress(this);
    }

    @Override
    public void dismissProgress() {
        CustomDialogHelper.dismissProgress();
    }

    @Override
    public int getWindowBackground() {
        // Returned as a color resource id, which setWindowBackground applies with
        // setBackgroundResource.
        return R.color.white;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any progress dialog opened through showProgress when the activity is destroyed.
        dismissProgress();
    }
}
