/*
 * Shows a paged list of orders requested with status "CKI", with pull-to-refresh, load-more,
 * opening an order's details, and accepting or rejecting an order. initView sets up the adapter
 * and its listeners and then loads the first page. loadDataFromServer posts pageIndex and
 * pageSize, and its answer either replaces the rows (loadType 0) or appends them (loadType 1),
 * then sets the footer and overlay state. pageIndex is the state these paths share: it is reset to
 * 1 by refresh and by a successful confirm, raised by load-more, and lowered again by the error
 * handlers. A rejection goes through a reason dialog before confirmOwnerOrderRoom sends the chosen
 * code and reloads.
 */
package com.belnovel.pms.ui.fragments.main1.order;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.ChoiceModel;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.ListChoiceDialogF;
import com.belnovel.framework.uikit.widget.ultra.loadmore.RLPtrFrameLayout;
import com.belnovel.framework.uikit.widget.ultra.superadapter.OnItemClickListener;
import com.belnovel.pms.R;
import com.belnovel.pms.base.CommonConst;
import com.belnovel.pms.base.DCPMSBaseFragment;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.DcOrder;
import com.belnovel.pms.net.model.OwnerDcOrder;
import com.belnovel.pms.net.model.PagerBody;
import com.belnovel.pms.net.model.body.OrderOperationBody;
import com.belnovel.pms.ui.Main1Activity;
import com.belnovel.pms.ui.adapter.OrderRecycleAdapter;
import com.belnovel.pms.ui.order.OrderInfoActivity;

import java.util.ArrayList;

public class FragmentTodayCheckIn extends DCPMSBaseFragment {

    private RLPtrFrameLayout rlPtrFrameLayout;
    private OrderRecycleAdapter orderRecycleAdapter;
    private LoadingOverLayView mLoadingOverLayView;

    /**
     * Number of the next page to request, starting at 1; it also stands for how many pages the
     * list holds.
     */
    private int pageIndex = 1;
    /**
     * onError reuses this to turn the row count back into a page count.
     */
    private int pageSize = CommonConst.PAGE_SIZE;

    /**
     * Cleared by the first successful answer and never set again, so only failures before that
     * answer show the failing overlay.
     */
    private boolean isFirstLoad = true; //第一次加载的标识

    /**
     * 是否可见当前界面，相当于onResume
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The reload happens only when the list is still empty; rows already loaded are kept.
        if(!hidden){
            //重新显示时，若还没有数据则重新加载
            if(orderRecycleAdapter.getData() == null || orderRecycleAdapter.getData().size() == 0){
                loadData(0);
            }
        }
    }

    @Override
    protected void initView(View view) {
        mLoadingOverLayView = (LoadingOverLayView) view.findViewById(R.id.mLoadingOverLayView);
        rlPtrFrameLayout = (RLPtrFrameLayout) view.findViewById(R.id.mRLPtrFrameLayout);
        // Starts with an empty list and is filled by loadDataFromServer.
        orderRecycleAdapter = new OrderRecycleAdapter(mContext, new ArrayList<DcOrder>(), R.layout.item_recycle_order);
        orderRecycleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int row, int position) {
                Intent intent = new Intent(getContext(), OrderInfoActivity.class);
                // The clicked row's orderBasicInfo.orderId is passed to the detail screen as
                // "dcOrderId".
                intent.putExtra("dcOrderId",orderRecycleAdapter.getData().get(position).orderBasicInfo.orderId);
                startActivity(intent);
            }
        });
        orderRecycleAdapter.setOnConfirmOwnerOrderRoomListener(new OrderRecycleAdapter.OnConfirmOwnerOrderRoomListener() {
            @Override
            public void OnConfirmOwnerOrderRoomListener(long orderId, int confirmType) {
                // Only 1 is sent without a dialog; every other value makes the user pick a reason,
                // whose code replaces it.
                if(confirmType == 1){
                    confirmOwnerOrderRoom(1,orderId);
                }else {
                    //0,拒绝接单
                    showListChoiceDialog(orderId);
                }
            }
        });
        rlPtrFrameLayout.setOnRefreshOrLoadMoreListener(new RLPtrFrameLayout.OnRefreshOrLoadMoreListener() {
            @Override
            public void onRefresh() {
                // Resets paging so that the reply replaces every row.
                pageIndex = 1;
                FragmentTodayCheckIn.this.loadData(0);
            }

            @Override
            public void onLoadMore() {
                // Incremented first, so with two pages shown the request is for page 3.
                pageIndex ++;
                FragmentTodayCheckIn.this.loadData(1);
            }
        });
        rlPtrFrameLayout.setAdapter(orderRecycleAdapter,true);
        // Initial replace-mode load of page 1.
        loadData(0);
    }

    /**
     * 0 means replace and 1 means append; other values skip both branches and only refresh the
     * overlay.
     */
    public void loadData(int loadType) {
        loadDataFromServer(loadType);
    }

    private void loadDataFromServer(final int loadType) {
        PagerBody pagerBody = new PagerBody();
        pagerBody.orderStatus = "CKI";
        pagerBody.page.pageIndex = pageIndex;
        pagerBody.page.pageSize = pageSize;
        // The final loadType is read inside the subscriber, tying each reply to the mode of its
        // request.
        addSubscrebe(ApiWrapperDCPMS.searchListOwnerDcOrder(pagerBody).subscribe(new NewSubscriber<OwnerDcOrder>(getContext()) {
            @Override
            public void onNext(OwnerDcOrder ownerDcOrder) {
                super.onNext(ownerDcOrder);
                if(loadType == 0){
                    orderRecycleAdapter.replaceAll(ownerDcOrder.dcOrderList);
                    rlPtrFrameLayout.refreshComplete();
                    // Load-more is enabled only when the server reports more than one page in
                    // total, e.g. pages 2 or more.
                    if(ownerDcOrder.page.pages <= 1){
                        rlPtrFrameLayout.setLoadMoreEnabled(false);
                    }else {
                        rlPtrFrameLayout.setLoadMoreEnabled(true);
                    }
                }else if(loadType == 1){
                    // With pages 4 and pageIndex 4 the footer shows no-more; with pageIndex 3 it
                    // is reset for another load. The rows are added either way.
                    if(ownerDcOrder.page.pages <= pageIndex){
                        //没有更多数据
                        rlPtrFrameLayout.changeLoadMoreState(RLPtrFrameLayout.LOAD_MORE_NO_MORE);
                    }else {
                        rlPtrFrameLayout.loadMoreComplete();
                    }
                    orderRecycleAdapter.addAll(ownerDcOrder.dcOrderList);
                }
                if(isFirstLoad){
                    isFirstLoad = false;
                }
                // The empty check covers all rows, so a blank extra page does not switch the
                // overlay to empty.
                if(orderRecycleAdapter.getData() == null || orderRecycleAdapter.getData().size() == 0){
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateEmpty);
                }else {
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateComplete);
                }
            }

            @Override
            protected void onError(AppException e) {
                super.onError(e);
                if(loadType == 0){
                    // The shown pages stay, so the next load-more follows the last of them.
                    pageIndex = Math.max(1, (orderRecycleAdapter.getData().size() + pageSize - 1) / pageSize);
                    rlPtrFrameLayout.refreshComplete();
                }else if(loadType == 1){
                    // The failed page is asked for again by the next load-more.
                    pageIndex --;
                    rlPtrFrameLayout.loadMoreComplete();
                }
                // Once any load has succeeded, a failure leaves the current rows visible instead
                // of showing the failing overlay.
                if(isFirstLoad){
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateFailing);
                }
            }
        }));
    }

    @Override
    protected void setView() {
        mLoadingOverLayView.setOnRefreshClickListener(new LoadingOverLayView.OnRefreshClickListener() {
            @Override
            public void onRefreshBtn() {
                // The overlay's retry reloads in replace mode with whatever pageIndex holds.
                FragmentTodayCheckIn.this.loadData(0);
            }
        });
        // These set the picture and message of the overlay's empty state.
        mLoadingOverLayView.setNoDataImgResId(R.mipmap.icon_order_empty);
        mLoadingOverLayView.setNoDataTextStr(getContext().getResources().getString(R.string.order_no_date_string));
    }

    @Override
    protected int setContentViewLayoutId() {
        return R.layout.fragment_order_all_recycleview;
    }

    /**
     * 展示接单或者取消原因
     */
    public void showListChoiceDialog(final long orderId) {
        final ArrayList<ChoiceModel> choiceModelArrayList = new ArrayList<>();
        // The dialog lists these strings in array order, and the switch relies on that order.
        String[] reasonArray = this.getResources().getStringArray(R.array.order_cancel_reason);
        for (int i = 0; i < reasonArray.length; i++) {
            ChoiceModel choiceModel = new ChoiceModel();
            choiceModel.content_1 = reasonArray[i];
            choiceModelArrayList.add(choiceModel);
        }
        ListChoiceDialogF listChoiceDialog = ListChoiceDialogF.newInstance("订单取消原因", choiceModelArrayList, -1);
        listChoiceDialog.setCancelOutside(true);
        listChoiceDialog.setmGravity(Gravity.CENTER);
        listChoiceDialog.setItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // Positions 0 to 3 send codes 5, 2, 6 and 99; any later row is ignored.
                switch (position) {
                    case 0:
                        //取消订单的原因
                        FragmentTodayCheckIn.this.confirmOwnerOrderRoom(5,orderId);
                        break;
                    case 1:
                        FragmentTodayCheckIn.this.confirmOwnerOrderRoom(2,orderId);
                        break;
                    case 2:
                        FragmentTodayCheckIn.this.confirmOwnerOrderRoom(6,orderId);
                        break;
                    case 3:
                        FragmentTodayCheckIn.this.confirmOwnerOrderRoom(99,orderId);
                        break;

                    default:
                        break;
                }
            }
        });
        listChoiceDialog.show(getActivity().getSupportFragmentManager());
    }

    /**
     * 1接单 0拒绝接单 2,RO取消 5. HO取消  6客人取消 99,住客未到
     */
    public void confirmOwnerOrderRoom(int confirmResult, long orderId ){
        // The body holds just the code and the order id, and the host activity, cast to
        // Main1Activity, shows progress until the call ends.
        OrderOperationBody orderOperationBody = new OrderOperationBody();
        orderOperationBody.confirmResult = confirmResult;
        orderOperationBody.orderId = orderId;
        ((Main1Activity)getActivity()).showProgress();
        addSubscrebe(ApiWrapperDCPMS.confirmOwnerOrderRoom(orderOperationBody).subscribe(new NewSubscriber<RestFullApi>(getContext()) {
            @Override
            public void onNext(RestFullApi restFullApi) {
                super.onNext(restFullApi);
                // After a successful call, paging restarts and the list is reloaded so that the
                // changed order is shown, then the server's resultMessage is shown as a toast.
                pageIndex = 1;
                ((Main1Activity)getActivity()).dismissProgress();
                loadData(0);
                ToastUtils.show(restFullApi.resultMessage);
            }

            @Override
            protected void onError(AppException e) {
                // A failed call only hides the progress indicator; the rows stay as they were.
                super.onError(e);
                ((Main1Activity)getActivity()).dismissProgress();
            }
        }));
    }
}
