/*
 * Pull-to-refresh frame whose content is a vertical RecyclerView, with a footer TextView that
 * shows the load-more state. onRefreshBegin forwards a release-to-refresh to onRefresh. A scroll
 * listener calls onLoadMore when the list scrolls down and cannot scroll further, provided
 * load-more is enabled and the state is idle. The state is set to loading before that call, so no
 * second request goes out until loadMoreComplete, setLoadMoreEnabled or changeLoadMoreState sets
 * it back to idle.
 */
package com.belnovel.framework.uikit.widget.ultra.loadmore;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.framework.uikit.widget.ultra.PtrFrameLayout;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;

/**
 * 下拉刷新 + 上拉加载更多的列表。
 * Scrolling to the end of the list asks for the next page while load-more is enabled and idle.
 */
public class RLPtrFrameLayout extends PtrFrameLayout {

    public interface OnRefreshOrLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 加载更多的状态
     */
    public static final int LOAD_MORE_IDLE = 1;
    public static final int LOAD_MORE_LOADING = 2;
    public static final int LOAD_MORE_NO_MORE = 4;

    private final RecyclerView mRecyclerView;
    private final TextView mFooterView;
    private OnRefreshOrLoadMoreListener mListener;
    private boolean mLoadMoreEnabled = true;
    private int mLoadMoreState;

    public RLPtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Added after the header, so this is the last child, the one PtrFrameLayout drags.
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mFooterView = new TextView(context);
        mFooterView.setGravity(Gravity.CENTER);
        // RecyclerView layout params are used because the footer is shown as an adapter item
        // inside the list.
        mFooterView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 44)));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // dy > 0 means the list moved toward its end; canScrollVertically(1) returning
                // false means the end has been reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && mLoadMoreEnabled
                        && mLoadMoreState == LOAD_MORE_IDLE && mListener != null) {
                    changeLoadMoreState(LOAD_MORE_LOADING);
                    mListener.onLoadMore();
                }
            }
        });
        // Without this the state would stay 0, which matches no constant, and load-more would
        // never fire until some other call set idle.
        changeLoadMoreState(LOAD_MORE_IDLE);
    }

    public void setOnRefreshOrLoadMoreListener(OnRefreshOrLoadMoreListener listener) {
        mListener = listener;
    }

    /**
     * @param loadMore true adds the load-more footer to the adapter
     */
    public void setAdapter(SuperAdapter<?> adapter, boolean loadMore) {
        if (loadMore) {
            // Passing false only leaves out the footer; the scroll trigger is governed by
            // mLoadMoreEnabled.
            adapter.addFooterView(mFooterView);
        }
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onRefreshBegin() {
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Enabling starts again from the idle state, as after a refresh.
     */
    public void setLoadMoreEnabled(boolean enabled) {
        mLoadMoreEnabled = enabled;
        mFooterView.setVisibility(enabled ? VISIBLE : GONE);
        // Reset to idle either way; when disabled, the enabled flag alone stops further loads.
        changeLoadMoreState(LOAD_MORE_IDLE);
    }

    public void loadMoreComplete() {
        changeLoadMoreState(LOAD_MORE_IDLE);
    }

    /**
     * LOAD_MORE_NO_MORE stops loading until load-more is enabled again.
     */
    public void changeLoadMoreState(int state) {
        mLoadMoreState = state;
        // Any state other than loading or no-more, idle included, shows the pull-up text.
        mFooterView.setText(state == LOAD_MORE_LOADING ? "正在加载..." : state == LOAD_MORE_NO_MORE ? "没有更多数据了" : "上拉加载更多");
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public PtrFrameLayout getPtrHTFrameLayout() {
        return this;
    }
}
