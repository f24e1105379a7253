/*
 * Lists one month's income and expense entries page by page, for the date passed under
 * key_INCOMEDATE. Pull-to-refresh and the overlay's retry button reload with loadType 0, which
 * replaces the list. Load-more advances pageIndex and loads with loadType 1, which appends.
 * pageIndex is the state these paths and the error handler share. isFirstload lets the overlay
 * report success or failure for the first completed request only. Tapping a row opens
 * EarningsMonthInfoActivity with that entry.
 */
package com.belnovel.pms.ui.earnings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.ultra.loadmore.RLPtrFrameLayout;
import com.belnovel.framework.uikit.widget.ultra.superadapter.OnItemClickListener;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperViewHolder;
import com.belnovel.framework.utils.DateUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.DcMonthIncome;
import com.belnovel.pms.net.model.InCome;
import com.belnovel.pms.net.model.PagerBody;
import com.belnovel.pms.utils.FromatMoneyUtil;
import com.belnovel.pms.utils.Spanny;

import java.util.ArrayList;
import java.util.List;

public class EarningsMonthActivity extends DCPMSBaseActivity {

    /**
     * Intent extra key for the month date, parsed with the yyyy/MM/dd HH:mm:ss pattern.
     */
    public static final String key_INCOMEDATE = "incomeDate";

    private RLPtrFrameLayout rlPtrFrameLayout;

    /**
     * 1-based page number sent with each request.
     */
    private int pageIndex = 1;
    private int pageSize = CommonConst.PAGE_SIZE;

    private String incomeDate;// yyyy/MM/dd HH:mm:ss
    private boolean isFirstload = true;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_balance_month, true, true);
    }

    @Override
    protected void initView() {
        rlPtrFrameLayout = (RLPtrFrameLayout) findViewById(R.id.mRecyclerView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (getIntent().hasExtra(key_INCOMEDATE)) {
            incomeDate = getIntent().getStringExtra(key_INCOMEDATE);
        }

        mLoadingOverLayView.setOnRefreshClickListener(new LoadingOverLayView.OnRefreshClickListener() {
            @Override
            public void onRefreshBtn() {
                loadData(0);
            }
        });

        mLoadingOverLayView.setNoDataImgResId(R.mipmap.icon_finance_empty);
        mLoadingOverLayView.setNoDataTextStr("暂无月份相关收支");

        // The title is incomeDate reformatted to year and month, so the extra must be present and
        // in that pattern.
        setMyTitle(DateUtils.changeFormatTime(incomeDate, "yyyy/MM/dd HH:mm:ss", "yyyy年MM月") + "份账单");

        // The adapter is created before the first loadData so the asynchronous result has a list
        // to fill. It is attached to the layout at the end of this method.
        adapter = new BalanceMonthAdapter(EarningsMonthActivity.this, new ArrayList<InCome>(), R.layout.item_recycle_earnings_month);
        loadData(0);

        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int viewType, int layoutPosition) {
                Intent intent = new Intent(getBaseContext(), EarningsMonthInfoActivity.class);
                // layoutPosition is used directly as the list index. The entry travels as a
                // Serializable extra.
                intent.putExtra(EarningsMonthInfoActivity.key_INCOME, adapter.getData().get(layoutPosition));
                startActivity(intent);
            }
        });

        mLoadingOverLayView.setOnRefreshClickListener(new LoadingOverLayView.OnRefreshClickListener() {
            @Override
            public void onRefreshBtn() {
                loadData(0);
            }
        });

        rlPtrFrameLayout.setOnRefreshOrLoadMoreListener(new RLPtrFrameLayout.OnRefreshOrLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1, so the replacing list begins at the top.
                pageIndex = 1;
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                // pageIndex is advanced before the request so loadData asks for the next page; a
                // failed request takes it back.
                pageIndex++;
                loadData(1);
            }
        });

        rlPtrFrameLayout.setAdapter(adapter, true);
    }

    private BalanceMonthAdapter adapter;

    /**
     * Requests page pageIndex of the month's entries in DESC order. loadType 0 replaces the shown
     * list and 1 appends to it, and the same value picks the recovery in onError.
     */
    private void loadData(final int loadType) {
        PagerBody body = new PagerBody();
        body.incomeDate = incomeDate;
        body.page.pageIndex = pageIndex;
        body.page.pageSize = pageSize;
        body.page.sortBy = 0;
        body.page.direction = "DESC";//排序方向，ASC (升序) DESC(降序)

        addSubscrebe(ApiWrapperDCPMS.searchDCIncomeListByOId(body).subscribe(new NewSubscriber<DcMonthIncome>(this) {
            @Override
            public void onNext(DcMonthIncome dcMonthIncome) {
                super.onNext(dcMonthIncome);

                if (loadType == 0) {
                    adapter.replaceAll(dcMonthIncome.incomeList);
                    rlPtrFrameLayout.refreshComplete();
                    // Load-more is enabled only when the server reports more than one page. For
                    // example, pages 3 enables it, and pages 1 or 0 disables it.
                    if (dcMonthIncome.page.pages <= 1) {
                        rlPtrFrameLayout.setLoadMoreEnabled(false);
                    } else {
                        rlPtrFrameLayout.setLoadMoreEnabled(true);
                    }
                } else if (loadType == 1) {
                    // When the page just loaded is the last, load-more goes to its no-more state.
                    // With pages 3, pageIndex 3 ends it and pageIndex 2 keeps it available.
                    if (dcMonthIncome.page.pages <= pageIndex) {
                        rlPtrFrameLayout.changeLoadMoreState(RLPtrFrameLayout.LOAD_MORE_NO_MORE);//没更多数据
                    } else {
                        rlPtrFrameLayout.loadMoreComplete();
                    }
                    adapter.addAll(dcMonthIncome.incomeList);
                }

                // The complete state is set only once. After that the overlay changes only when
                // the list is empty, which is checked after every result of either type.
                if (isFirstload) {
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateComplete);
                    isFirstload = false;
                }
                if (adapter.getData() == null || adapter.getData().size() == 0) {
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateEmpty);
                }
            }

            @Override
            protected void onError(AppException e) {
                super.onError(e);
                // Example with a page size of 10: 25 shown entries give pageIndex (25 + 9) / 10 =
                // 3, and an empty list gives max(1, 0) = 1.
                if (loadType == 0) {
                    // The shown pages stay, so the next load-more follows the last of them.
                    pageIndex = Math.max(1, (adapter.getData().size() + pageSize - 1) / pageSize);
                    rlPtrFrameLayout.refreshComplete();
                } else if (loadType == 1) {
                    pageIndex--;
                    rlPtrFrameLayout.loadMoreComplete();
                }
                // Once a first load has succeeded, later failures leave the overlay as it is.
                if (isFirstload) {
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateFailing);
                }
            }
        }));

    }

    /**
     * Binds an InCome entry as date, weekday, time, signed amount and fee type. flowType 1 is
     * shown as an outflow with '-' in the dark style, and any other value as an inflow with '+' in
     * orange. amount is not negated in either branch.
     */
    class BalanceMonthAdapter extends SuperAdapter<InCome> {

        private TextView balanceDate;
        private TextView balanceWeek;
        private TextView balanceTime;
        private TextView balanceMoney;
        private TextView balanceUse;

        /**
         * Monday first: weekDay 1 maps to 周一 and 7 to 周日, and a weekDay outside 1 to 7 falls
         * outside the array.
         */
        private String[] week = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

        public BalanceMonthAdapter(Context context, List<InCome> items, int layoutResId) {
            super(context, items, layoutResId);
        }

        @Override
        public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, InCome item) {
            balanceDate = holder.findViewById(R.id.balance_date);
            balanceWeek = holder.findViewById(R.id.balance_week);
            balanceTime = holder.findViewById(R.id.balance_time);
            balanceMoney = holder.findViewById(R.id.balance_money);
            balanceUse = holder.findViewById(R.id.balance_use);

            // Date and time are both cut from the same incomeDate string in yyyy/MM/dd HH:mm:ss
            // form.
            balanceDate.setText(DateUtils.changeFormatTime(item.incomeDate, "yyyy/MM/dd HH:mm:ss", "MM-dd"));
            balanceWeek.setText("(" + week[item.weekDay - 1] + ")");
            balanceTime.setText(DateUtils.changeFormatTime(item.incomeDate, "yyyy/MM/dd HH:mm:ss", "HH:mm"));

            if (item.flowType != 1) {
                balanceMoney.setText(new Spanny().append("+" + FromatMoneyUtil.formatShowCash(item.amount),
                        new TextAppearanceSpan(getBaseContext(), R.style.TextViewOrangeText_16)));
            } else {
                balanceMoney.setText(new Spanny().append("-" + FromatMoneyUtil.formatShowCash(item.amount),
                        new TextAppearanceSpan(getBaseContext(), R.style.TextViewDarkBlackText_16)));
            }
            balanceUse.setText(item.feeTypeText);
        }
    }
}
