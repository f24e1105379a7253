/*
 * Shows a paged list of monthly income rows, grouped by year, under a header that holds two income
 * totals. initView wires the title bar, the pull-to-refresh list, the header and a floating year
 * label, then calls loadData once. Refresh and load-more both go through loadData, which changes
 * the shared pageIndex and fills the adapter from each response. A successful response also stores
 * the latest DcMonthIncome, which the help dialog later reads. Tapping a row opens a detail screen
 * for that row's month.
 */
package com.belnovel.pms.ui.fragments.main1;

import android.content.Intent;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.uikit.utils.ScreenUtil;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.CustomViewDialogF;
import com.belnovel.framework.uikit.widget.ultra.PtrFrameLayout;
import com.belnovel.framework.uikit.widget.ultra.indicator.PtrIndicator;
import com.belnovel.framework.uikit.widget.ultra.loadmore.RLPtrFrameLayout;
import com.belnovel.framework.uikit.widget.ultra.superadapter.OnItemClickListener;
import com.belnovel.framework.utils.DateUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSBaseFragment;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.DcMonthIncome;
import com.belnovel.pms.net.model.IncomeMonth;
import com.belnovel.pms.net.model.PagerBody;
import com.belnovel.pms.ui.adapter.EarningsAdapter;
import com.belnovel.pms.ui.earnings.EarningsMonthActivity;
import com.belnovel.pms.utils.FromatMoneyUtil;
import com.belnovel.pms.widget.DCTitleBarView;

import java.util.ArrayList;

public class FragmentEarnings extends DCPMSBaseFragment {

    /**
     * Adapter over balanceItems; position 0 is the header view, so data index = position - 1.
     */
    private EarningsAdapter earningsAdapter;
    private RLPtrFrameLayout rlPtrFrameLayout;
    /**
     * Created once in the constructor and handed to the adapter, which fills it through replaceAll
     * and addAll.
     */
    private ArrayList<BalanceItem> balanceItems;
    /**
     * Rows built from the latest response only; loadData creates a fresh list on every call.
     */
    private ArrayList<BalanceItem> addItems;
    private View headerView;
    private TextView stickyHeaderView;
    private TextView mFinanceHistoryYearSummaryLabel;
    private TextView mFinanceCurrentYearSummaryLabel;
    /**
     * Latest successful response. The help dialog reads balanceText from it.
     */
    private DcMonthIncome MydcMonthIncome;
    private DCTitleBarView mTitleBarView;
    private View moveBg;
    private LinearLayout noDataLayout;
    /**
     * One request body reused for every call; loadData overwrites its paging fields before each
     * request.
     */
    private PagerBody body = new PagerBody();
    /**
     * One-based page number for the next request. Refresh sets it to 1, load-more increments it,
     * and a failed request moves it back.
     */
    private long pageIndex = 1L;
    private long pageSize = CommonConst.PAGE_SIZE;

    public FragmentEarnings() {
        balanceItems = new ArrayList<>();
    }
    /**
     * Builds the help text from the last response and shows it in a centred dialog that a tap
     * outside closes.
     */
    public void showEarningsDetail() {
        View earningsDetailLayout = getEarningsDetailLayout();
        if (earningsDetailLayout != null) {
            CustomViewDialogF dialog = CustomViewDialogF.newInstance("收支流水说明");
            dialog.setCancelOutside(true);
            dialog.setmGravity(Gravity.CENTER);
            dialog.setContentView(earningsDetailLayout);
            dialog.show(getFragmentManager());
        }
    }

    /**
     * Joins every balanceText entry with a blank line after each. It needs MydcMonthIncome to be
     * set; the right title button that leads here stays disabled until the first successful
     * response.
     */
    public View getEarningsDetailLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_view, null);
        TextView contextView = (TextView) view.findViewById(R.id.context);
        StringBuffer buffer=new StringBuffer();
        for (int i = 0; i < MydcMonthIncome.balanceText.length; i++) {
            buffer.append(MydcMonthIncome.balanceText[i]+"\n\n");
        }
        contextView.setText(buffer);
        return view;
    }
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void initView(View view) {
        mTitleBarView = (DCTitleBarView) view.findViewById(R.id.mTitleBarView);
        mTitleBarView.initCenterTitle("收支流水");
        mTitleBarView.initRight("", R.mipmap.icon_question_mark, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEarningsDetail();
            }
        });
        moveBg = view.findViewById(R.id.move_bg);
        noDataLayout=(LinearLayout) view.findViewById(R.id.no_data_layout);
        // Disabled until loadData's first successful response stores MydcMonthIncome, so the help
        // dialog cannot open before there is text to show.
        mTitleBarView.setBtnRightEnabled(false);
        stickyHeaderView = (TextView) view.findViewById(R.id.sticky_header);
        rlPtrFrameLayout = (RLPtrFrameLayout) view.findViewById(R.id.mRLPtrFrameLayout);
        rlPtrFrameLayout.setRefreshType("white");
        earningsAdapter = new EarningsAdapter(mContext, balanceItems, R.layout.item_recycle_earnings);
        headerView=LayoutInflater.from(mContext).inflate(R.layout.view_header_earnings,null);
        mFinanceCurrentYearSummaryLabel = (TextView) headerView.findViewById(R.id.mFinanceCurrentYearSummaryLabel);
        mFinanceHistoryYearSummaryLabel = (TextView) headerView.findViewById(R.id.mFinanceHistoryYearSummaryLabel);
        // The header takes adapter position 0, which is why the click handler subtracts one.
        earningsAdapter.addHeaderView(headerView);
        earningsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int viewType, int position) {
                Intent intent = new Intent(FragmentEarnings.this.getContext(), EarningsMonthActivity.class);
                // Maps the clicked position back to the data list (position 3 → data index 2) and
                // passes that month's incomeDate to the detail screen.
                intent.putExtra("incomeDate",FragmentEarnings.this.earningsAdapter.getData().get(position-1).incomeMonth.incomeDate);
                startActivity(intent);
            }
        });

        // First load is a refresh-type load (0) of page 1.
        loadData(0);

        rlPtrFrameLayout.setOnRefreshOrLoadMoreListener(new RLPtrFrameLayout.OnRefreshOrLoadMoreListener() {
            @Override
            public void onRefresh() {

                // A refresh restarts from the first page; loadData(0) then replaces every row.
                pageIndex = 1;
                loadData(0);

            }

            @Override
            public void onLoadMore() {
                // The page index is advanced before the request, and loadData copies it into the
                // request body; a failed request takes it back.
                pageIndex++;
                loadData(1);
            }
        });

        // Enables load-more on the adapter; the footer it creates is what the next line recolours.
        rlPtrFrameLayout.setAdapter(earningsAdapter,true);
        earningsAdapter.getFooterView().setBackgroundResource(R.color.common_bg_color);

        rlPtrFrameLayout.getPtrHTFrameLayout().setOnUIPositionChangeListener(new PtrFrameLayout.OnUIPositionChangeListener() {

            @Override
            public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
                // Stretches the background view to full screen width and to the title bar's bottom
                // plus the current pull distance, so the coloured area grows as the list is pulled
                // down.
                moveBg.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), mTitleBarView.getBottom() + ptrIndicator.getCurrentPosY()));
            }
        });

        rlPtrFrameLayout.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running sum of vertical scroll deltas, so it tracks distance from the top of the
            // list.
            private int totalDy = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalDy = totalDy + dy;

                // The year label appears only once the header has scrolled fully out of view.
                if (totalDy >=headerView.getHeight() ) {
                    stickyHeaderView.setVisibility(View.VISIBLE);
                }else{
                    stickyHeaderView.setVisibility(View.GONE);
                }
                // The row five pixels below the top carries its group label in its content
                // description; copying it keeps the floating label in step with the top row.
                View childTop = recyclerView.findChildViewUnder(
                        stickyHeaderView.getMeasuredWidth() / 2, 5);

                if (childTop != null) {
                    if (childTop.getContentDescription() != null) {
                        stickyHeaderView.setText(String
                                .valueOf(childTop.getContentDescription()));
                    }
                }

                // Probes the row just below the floating label's bottom edge, which is the next
                // row about to slide under it; its tag holds its view type.
                View child = recyclerView.findChildViewUnder(
                        stickyHeaderView.getMeasuredWidth() / 2, stickyHeaderView
                                .getMeasuredHeight()+1);

                if (child != null&&child.getTag()!=null) {

                    int view_type=(int)child.getTag();

                    // Gap between that row's top and the label's bottom. With a 40 px label and a
                    // row top at 30, the offset is -10, so the label shifts up 10 px.
                    int offset = (child.getTop() - stickyHeaderView.getMeasuredHeight());
                    // A row opening a new group pushes the current label out of the way as it
                    // arrives; a row continuing the group puts the label back in place.
                    if (view_type == EarningsAdapter.HAS_STICKY_VIEW) {
                        if (child.getTop() > 0) {
                            stickyHeaderView.setTranslationY(offset);
                        } else {
                            stickyHeaderView.setTranslationY(0);
                        }
                    } else if (view_type == EarningsAdapter.NONE_STICKY_VIEW) {
                        stickyHeaderView.setTranslationY(0);
                    }
                }
            }
        });
    }

    /**
     * loadType 0 replaces all rows (refresh) and loadType 1 appends one page (load-more); any
     * other value only updates the totals and the empty-state views.
     */
    public void loadData(final int loadType) {
        addItems = new ArrayList<BalanceItem>();
        body.page.pageIndex = pageIndex;
        body.page.pageSize = pageSize;
        // Sort field 0 in descending order.
        body.page.sortBy=0;
        body.page.direction="DESC";

        addSubscrebe(ApiWrapperDCPMS.searchDCMonthIncomeListByOId(body)
                .subscribe(new NewSubscriber<DcMonthIncome>(getContext()) {
                    @Override
                    public void onNext(DcMonthIncome dcMonthIncome) {
                        super.onNext(dcMonthIncome);

                        // Turns on the help button now that MydcMonthIncome is set just below.
                        mTitleBarView.setBtnRightEnabled(true);

                        MydcMonthIncome=dcMonthIncome;

                        mFinanceHistoryYearSummaryLabel.setText(FromatMoneyUtil.formatPaymentPrice(dcMonthIncome.historyIncome));
                        mFinanceCurrentYearSummaryLabel.setText(FromatMoneyUtil.formatPaymentPrice(dcMonthIncome.totalIncome));


                        if (loadType == 0) {
                            addItems.clear();
                            for(IncomeMonth incomeMonth:dcMonthIncome.incomeMonthList){
                                // Each row gets a year label as title and a month label as name,
                                // both reformatted from incomeDate, which is expected in
                                // yyyy/MM/dd HH:mm:ss form.
                                addItems.add(new BalanceItem(DateUtils.changeFormatTime(incomeMonth.incomeDate,"yyyy/MM/dd HH:mm:ss","yyyy年"),DateUtils.changeFormatTime(incomeMonth.incomeDate,"yyyy/MM/dd HH:mm:ss","MM月"),incomeMonth));
                            }
                            earningsAdapter.replaceAll(addItems);
                            rlPtrFrameLayout.refreshComplete();
                            // Load-more is offered only when the server reports more than one page
                            // in total.
                            if(dcMonthIncome.page.pages<=1){
                                rlPtrFrameLayout.setLoadMoreEnabled(false);
                            }else {
                                rlPtrFrameLayout.setLoadMoreEnabled(true);
                            }
                        } else if (loadType == 1) {
                            for(IncomeMonth incomeMonth:dcMonthIncome.incomeMonthList){
                                addItems.add(new BalanceItem(DateUtils.changeFormatTime(incomeMonth.incomeDate,"yyyy/MM/dd HH:mm:ss","yyyy年"),DateUtils.changeFormatTime(incomeMonth.incomeDate,"yyyy/MM/dd HH:mm:ss","MM月"),incomeMonth));
                            }
                            earningsAdapter.addAll(addItems);
                            // When the page just loaded is the last one (pages 3, pageIndex 3),
                            // the footer switches to its no-more state; otherwise it is reset for
                            // the next load.
                            if (dcMonthIncome.page.pages <= pageIndex) {
                                rlPtrFrameLayout.changeLoadMoreState(RLPtrFrameLayout.LOAD_MORE_NO_MORE);
                            } else {
                                rlPtrFrameLayout.loadMoreComplete();
                            }
                        }

                        // With no rows at all, the list is hidden and the empty-state layout is
                        // shown instead.
                        if (earningsAdapter.getData()==null||earningsAdapter.getData().size()==0){
                            rlPtrFrameLayout.setVisibility(View.GONE);
                            noDataLayout.setVisibility(View.VISIBLE);
                        }else{
                            rlPtrFrameLayout.setVisibility(View.VISIBLE);
                            noDataLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onError(AppException ex) {
                        super.onError(ex);
                        if (loadType == 0) {
                            // The shown pages stay, so the next load-more follows the last of them.
                            pageIndex = Math.max(1, (earningsAdapter.getData().size() + pageSize - 1) / pageSize);
                            rlPtrFrameLayout.refreshComplete();
                        } else if (loadType == 1) {
                            // Moves back the increment made in onLoadMore, so the same page is
                            // requested again next time.
                            pageIndex--;
                            rlPtrFrameLayout.loadMoreComplete();
                        }
                    }
                })
        );
    }


    @Override
    protected int setContentViewLayoutId() {
        return R.layout.fragment_earnings;
    }

    @Override
    protected void setView() {

    }


    /**
     * One list row: title is the year label, name is the month label, and incomeMonth holds the
     * source record. The two-argument constructor leaves a new empty IncomeMonth in place.
     */
    public static class BalanceItem {
        public String title;
        public String name;
        public IncomeMonth incomeMonth=new IncomeMonth();
        public BalanceItem(String title, String name) {
            this.title = title;
            this.name = name;
        }

        public BalanceItem(String title, String name,IncomeMonth incomeMonth) {
            this.title = title;
            this.name = name;
            this.incomeMonth=incomeMonth;
        }
    }

}
