/*
 * Base activity that builds its screen from a subclass layout, optionally wrapped in a container
 * layout that carries a title bar, a loading area or both. The setContentView hook first lets the
 * subclass set its view through setContentViewRealize, then looks up the title bar and loading
 * overlay by id, so those lookups only succeed after the layout is set. Each instance is added to
 * ActivityCollector there and removed again in onDestroy, while onResume and onPause report to the
 * analytics agent. Activity title calls are routed to the custom title bar.
 */
package com.belnovel.pms.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belnovel.framework.uikit.base.ActivityCollector;
import com.belnovel.framework.uikit.base.BaseActivity;
import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.dialog.CustomDialogHelper;
import com.belnovel.pms.R;
import com.belnovel.pms.widget.DCTitleBarView;
import com.umeng.analytics.MobclickAgent;

public abstract class DCPMSBaseActivityOld extends BaseActivity {
    protected LoadingOverLayView mLoadingOverLayView;
    public DCTitleBarView titleBarView;

    @Override
    protected void setContentView() {
        // Must run first: the two lookups below search the view set here and find nothing if the
        // subclass has not yet called a setContentViewOption overload.
        setContentViewRealize();
        initTitleBarView();
        initLoadingOverLayView();

        // Paired with removeActivity in onDestroy.
        ActivityCollector.addActivity(this, this.getClass());
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

    /**
     * 设置界面
     *
     * @param contentViewID contentViewID
     * @param hasTitle 是否含有标题栏 如果是Fragment 请用setContentView
     */
    protected void setContentViewOption(int contentViewID, boolean hasTitle) {
        setContentViewOption(contentViewID, hasTitle, false);
    }

    /**
     * 默认不含有标题栏
     */
    protected void setContentViewOption(int contentViewID) {
        setContentViewOption(contentViewID, false, false);
    }

    /**
     * 设置界面
     *
     * @param contentViewID contentViewID
     * @param hasTitle 是否含有标题栏?
     * @param hasState 是否含有加载栏
     */
    protected void setContentViewOption(int contentViewID, boolean hasTitle, boolean hasState) {
        if (hasTitle && hasState) {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_container_title_state, null);
            ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.mContent);
            // The user layout is inflated without a parent, so root attributes that need one are
            // dropped, and it is inserted as the first child of the mContent container, ahead of
            // whatever that container already holds.
            View userView = LayoutInflater.from(this).inflate(contentViewID, null);
            contentContainer.addView(userView, 0);
            super.setContentView(contentView);
        } else if (hasTitle) {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_container_title, null);
            // Passing the container as root attaches the user layout to it directly as the last
            // child and keeps its root layout parameters.
            LayoutInflater.from(this).inflate(contentViewID, contentView);
            super.setContentView(contentView);
        } else if (hasState) {
            ViewGroup contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_container_state, null);
            ViewGroup contentContainer = (ViewGroup) contentView.findViewById(R.id.mContent);
            View userView = LayoutInflater.from(this).inflate(contentViewID, null);
            contentContainer.addView(userView, 0);
            super.setContentView(contentView);
        } else {
            // With neither bar the layout is set as is, so no title bar or loading view is found
            // later unless the layout itself declares those ids.
            super.setContentView(contentViewID);
        }
    }

    /**
     * 模拟抽取LoadingOverLayView 基类 实现处理Loading页面显示隐藏
     */
    private void initLoadingOverLayView() {
        mLoadingOverLayView = (LoadingOverLayView) findViewById(R.id.loading_layout);
    }

    /**
     * 配置标题栏
     */
    private void initTitleBarView() {
        // Null when the current layout has no view with this id; setMyTitle checks for that and
        // then does nothing.
        titleBarView = (DCTitleBarView) findViewById(R.id.title_layout);
        if (titleBarView != null) {
            titleBarView.initLeft(null, R.drawable.selector_icon_back, new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    finish();
                }
            });

        }
    }

    /**
     * 设置中间标题
     *
     * @param title
     */
    @Override
    public void setTitle(CharSequence title) {
        setMyTitle(title.toString());
    }

    /**
     * 设置中间标题
     *
     * @param title
     */
    @Override
    public void setTitle(int title) {
        // Resolves the string resource before handing it to the title bar.
        setMyTitle(getResources().getString(title));
    }

    public void setMyTitle(String title) {
        if (titleBarView != null) {
            titleBarView.initCenterTitle(title.toString(), null);
        }
    }

    protected abstract void setContentViewRealize();

    @Override
    public void showProgress() {
        // Progress display is delegated to CustomDialogHelper; dismissing passes no activity
        // reference.
        CustomDialogHelper.showProgress(this);
    }

    @Override
    public void dismissProgress() {
        CustomDialogHelper.dismissProgress();
    }
}
