/*
 * Shows a paged list of orders requested with status "ALL", with pull-to-refresh, load-more,
 * opening an order's details, and accepting or rejecting an order. initView wires the adapter and
 * listeners and starts the first load. loadDataFromServer sends pageIndex and pageSize, then
 * replaces the list (loadType 0) or appends to it (loadType 1) and updates the load-more footer
 * and the overlay. pageIndex is shared by all of these: refresh and a successful confirm set it to
 * 1, load-more raises it before the request, and the error handlers roll it back. Rejecting opens
 * a reason dialog whose row becomes a confirmResult code for confirmOwnerOrderRoom, which reloads
 * from page 1 on success.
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

public class FragmentAllOrder extends DCPMSBaseFragment {

    private RLPtrFrameLayout rlPtrFrameLayout;
    private OrderRecycleAdapter orderRecycleAdapter;
    private LoadingOverLayView mLoadingOverLayView;

    /**
     * onNext sets this to false and nothing sets it back, so only failures before the first answer
     * show the failing overlay.
     */
    private boolean isFirstLoad = true; //第一次加载的标识
    /**
     * 是否可见当前界面，相当于onResume
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only a fragment being shown again with an empty list triggers a reload; a list that
        // already has rows is kept as it is.
        if(!hidden){
            //重新显示时，若还没有数据则重新加载
            if(orderRecycleAdapter.getData() == null || orderRecycleAdapter.getData().size() == 0){
                loadData(0);
            }
        }
    }

    /**
     * 1-based number of the page the next request asks for; it also counts how many pages the list
     * is taken to hold.
     */
    private int pageIndex = 1;
    /**
     * Also used in onError to work out how many pages the rows on screen fill.
     */
    private int pageSize = CommonConst.PAGE_SIZE;

    @Override
    protected void initView(View view) {
        mLoadingOverLayView = (LoadingOverLayView) view.findViewById(R.id.mLoadingOverLayView);
        rlPtrFrameLayout = (RLPtrFrameLayout) view.findViewById(R.id.mRLPtrFrameLayout);
        // The adapter starts with an empty list, and loadDataFromServer fills it.
        orderRecycleAdapter = new OrderRecycleAdapter(mContext, new ArrayList<DcOrder>(), R.layout.item_recycle_order);
        orderRecycleAdapter.setOnConfirmOwnerOrderRoomListener(new OrderRecycleAdapter.OnConfirmOwnerOrderRoomListener() {
            @Override
            public void OnConfirmOwnerOrderRoomListener(long orderId, int confirmType) {
                // Accept (1) is sent straight away; any other value first asks for a reason, and
                // the chosen row decides the code sent.
                if(confirmType == 1){
                    confirmOwnerOrderRoom(1,orderId);
                }else {
                    //0,拒绝接单，展示接单或者取消原因
                    showListChoiceDialog(orderId);
                }
            }
        });
        orderRecycleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int row, int position) {
                Intent intent = new Intent(getContext(), OrderInfoActivity.class);
                // position indexes the adapter's current rows, so the detail screen gets the
                // clicked order's id under the "dcOrderId" key.
                intent.putExtra("dcOrderId",orderRecycleAdapter.getData().get(position).orderBasicInfo.orderId);
                startActivity(intent);
            }
        });
        rlPtrFrameLayout.setOnRefreshOrLoadMoreListener(new RLPtrFrameLayout.OnRefreshOrLoadMoreListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at page 1 and replaces the whole list.
                pageIndex = 1;
                FragmentAllOrder.this.loadData(0);
            }

            @Override
            public void onLoadMore() {
                // Raised before the request so that the next page is fetched; with pages 1 and 2
                // on screen, page 3 is asked for.
                pageIndex ++;
                FragmentAllOrder.this.loadData(1);
            }
        });
        rlPtrFrameLayout.setAdapter(orderRecycleAdapter,true);
        // First load in replace mode, with pageIndex still 1.
        loadData(0);
    }

    /**
     * loadType 0 replaces the rows and 1 appends them; any other value only updates the overlay
     * when the answer arrives.
     */
    public void loadData(int loadType) {
        loadDataFromServer(loadType);
    }

    private void loadDataFromServer(final int loadType) {
        PagerBody pagerBody = new PagerBody();
        pagerBody.orderStatus = "ALL";
        pagerBody.page.pageIndex = pageIndex;
        pagerBody.page.pageSize = pageSize;
        // loadType is captured by the subscriber, so each answer is handled in the mode of the
        // request that asked for it.
        addSubscrebe(ApiWrapperDCPMS.searchListOwnerDcOrder(pagerBody).subscribe(new NewSubscriber<OwnerDcOrder>(getContext()) {
            @Override
            public void onNext(OwnerDcOrder ownerDcOrder) {
                super.onNext(ownerDcOrder);
                if(loadType == 0){
                    orderRecycleAdapter.replaceAll(ownerDcOrder.dcOrderList);
                    rlPtrFrameLayout.refreshComplete();
                    // pages is the server's total page count; with pages 3 load-more is enabled,
                    // with 0 or 1 the footer is turned off.
                    if(ownerDcOrder.page.pages <= 1){
                        rlPtrFrameLayout.setLoadMoreEnabled(false);
                    }else {
                        rlPtrFrameLayout.setLoadMoreEnabled(true);
                    }
                }else if(loadType == 1){
                    // Compares the total with the page just fetched: pages 3 and pageIndex 3 gives
                    // the no-more state, and pageIndex 2 leaves the footer ready. The rows are
                    // appended in both cases.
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
                // The check looks at the whole list, so an empty appended page still leaves the
                // overlay complete when earlier rows exist.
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
                // After any successful load the existing list stays on screen.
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
                // The overlay's retry button reloads in replace mode using the current pageIndex.
                FragmentAllOrder.this.loadData(0);
            }
        });
        // The image and text are what the overlay shows in its empty state.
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
        // Dialog rows follow the order of this string array, and the switch below maps row
        // positions to codes.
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
                // Row 0 sends 5, row 1 sends 2, row 2 sends 6 and row 3 sends 99, matching the
                // codes listed on confirmOwnerOrderRoom; rows past 3 send nothing.
                switch (position) {
                    case 0:
                        //取消订单的原因
                        FragmentAllOrder.this.confirmOwnerOrderRoom(5,orderId);
                        break;
                    case 1:
                        FragmentAllOrder.this.confirmOwnerOrderRoom(2,orderId);
                        break;
                    case 2:
                        FragmentAllOrder.this.confirmOwnerOrderRoom(6,orderId);
                        break;
                    case 3:
                        FragmentAllOrder.this.confirmOwnerOrderRoom(99,orderId);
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
        // The request carries only the result code and the order id; the host activity is cast to
        // Main1Activity to show a progress indicator until an answer arrives.
        OrderOperationBody orderOperationBody = new OrderOperationBody();
        orderOperationBody.confirmResult = confirmResult;
        orderOperationBody.orderId = orderId;
        ((Main1Activity)getActivity()).showProgress();
        addSubscrebe(ApiWrapperDCPMS.confirmOwnerOrderRoom(orderOperationBody).subscribe(new NewSubscriber<RestFullApi>(getContext()) {
            @Override
            public void onNext(RestFullApi restFullApi) {
                super.onNext(restFullApi);
                // On success the list is reloaded from page 1 so that the order's new state
                // appears, and the server's resultMessage is shown as a toast.
                pageIndex = 1;
                ((Main1Activity)getActivity()).dismissProgress();
                loadData(0);
                ToastUtils.show(restFullApi.resultMessage);
            }

            @Override
            protected void onError(AppException e) {
                // On failure the progress indicator is only dismissed, and the list is left
                // unchanged.
                super.onError(e);
                ((Main1Activity)getActivity()).dismissProgress();
            }
        }));
    }
}
