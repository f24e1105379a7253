/*
 * Shows a paged, pull-to-refresh list of orders fetched by searchListOwnerDcOrder with status
 * "CKO", and lets the user accept an order or cancel it with a reason. initView wires the adapter
 * callbacks and the refresh and load-more listener, then starts the first load. Every list request
 * goes through loadDataFromServer, where loadType decides whether the response replaces the rows
 * or is appended to them. Accepting, or picking a cancel reason, posts a confirm request through
 * confirmOwnerOrderRoom; on success it resets pageIndex to 1 and reloads the list. The callbacks
 * share pageIndex and isFirstLoad and update them as responses arrive.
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

public class FragmentTodayCheckOut extends DCPMSBaseFragment {

    private RLPtrFrameLayout rlPtrFrameLayout;
    private OrderRecycleAdapter orderRecycleAdapter;
    private LoadingOverLayView mLoadingOverLayView;

    /**
     * This is the 1-based number of the last requested page. Refresh and a successful confirm
     * reset it to 1, and load-more raises it before its request. A failed request sets it back to
     * the last page shown.
     */
    private int pageIndex = 1;
    /**
     * Sent as the page size of each request, and used in onError to turn the number of shown rows
     * back into a page count.
     */
    private int pageSize = CommonConst.PAGE_SIZE;
    /**
     * Stays true until the first list request succeeds. Until then a failure switches the overlay
     * to its failing state; after that, failures leave the overlay as it is.
     */
    private boolean isFirstLoad = true;


    @Override
    protected int setContentViewLayoutId() {
        return R.layout.fragment_order_all_recycleview;
    }

    /**
     * When the fragment becomes visible again with no rows, it reloads as a refresh (loadType 0)
     * using the current pageIndex. A non-empty list is left untouched.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden){
            if (orderRecycleAdapter.getData()==null || orderRecycleAdapter.getData().size()==0) {
                loadData(0);
            }
        }
    }

    @Override
    protected void initView(View rootView) {
        rlPtrFrameLayout = (RLPtrFrameLayout) rootView.findViewById(R.id.mRLPtrFrameLayout);
        // The adapter starts with an empty list, so getData() is non-empty only after a response
        // has been applied.
        orderRecycleAdapter = new OrderRecycleAdapter(mContext, new ArrayList<DcOrder>(), R.layout.item_recycle_order);
        mLoadingOverLayView = (LoadingOverLayView) rootView.findViewById(R.id.mLoadingOverLayView);

        // The adapter reports a confirm tap along with a result. A result of 1 is sent to the
        // server at once as code 1; any other value opens the cancel-reason dialog, which sends
        // its own code.
        orderRecycleAdapter.setOnConfirmOwnerOrderRoomListener(new OrderRecycleAdapter.OnConfirmOwnerOrderRoomListener() {
            @Override
            public void OnConfirmOwnerOrderRoomListener(long orderId, int confirmResult) {
                if (confirmResult == 1) {
                    confirmOwnerOrderRoom(1, orderId);
                }else {
                    showListChoiceDialog(orderId);
                }

            }
        });

        orderRecycleAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int itemType, int position) {
                Intent intent = new Intent(getContext(),OrderInfoActivity.class);
                // The position indexes the adapter's current data, so the id belongs to the tapped
                // row. It is passed to OrderInfoActivity under the "dcOrderId" extra.
                intent.putExtra("dcOrderId",orderRecycleAdapter.getData().get(position).orderBasicInfo.orderId);
                startActivity(intent);
            }
        });
        rlPtrFrameLayout.setOnRefreshOrLoadMoreListener(new RLPtrFrameLayout.OnRefreshOrLoadMoreListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                loadData(0);
            }

            @Override
            public void onLoadMore() {
                // The index is raised before the request so that it asks for the next page;
                // onError lowers it again if the request fails.
                pageIndex++;
                loadData(1);
            }
        });
        // The adapter is attached before the first load so that the response has a list to fill.
        rlPtrFrameLayout.setAdapter(orderRecycleAdapter, true);

        loadData(0); //load data from server
    }

    /**
     * A loadType of 0 replaces all rows and 1 appends a page. Any other value changes no rows, but
     * it still updates the overlay.
     */
    public void loadData(final int loadType) {
        loadDataFromServer(loadType);
    }


    private void loadDataFromServer(final int loadType) {
        PagerBody pagerBody = new PagerBody();
        // The request asks for the status code "CKO", at the current pageIndex and pageSize.
        pagerBody.orderStatus = "CKO";
        pagerBody.page.pageIndex = pageIndex;
        pagerBody.page.pageSize = pageSize;

        // onNext and onError below use the loadType captured when this call was made, not the
        // current one.
        addSubscrebe(ApiWrapperDCPMS.searchListOwnerDcOrder(pagerBody).subscribe(new NewSubscriber<OwnerDcOrder>(getContext()) {
            @Override
            public void onNext(OwnerDcOrder ownerDcOrder) {
                super.onNext(ownerDcOrder);
                // A refresh replaces every row and enables load-more only when the server reports
                // more than one page. For example, pages 1 disables it and pages 2 enables it.
                if (loadType == 0) {
                    orderRecycleAdapter.replaceAll(ownerDcOrder.dcOrderList);
                    rlPtrFrameLayout.refreshComplete();
                    if (ownerDcOrder.page.pages <= 1){
                        rlPtrFrameLayout.setLoadMoreEnabled(false);
                    }else {
                        rlPtrFrameLayout.setLoadMoreEnabled(true);
                    }
                } else if (loadType == 1) {
                    // Reaching the last page ends load-more. With pages 3, pageIndex 2 completes
                    // normally and pageIndex 3 ends it.
                    if (ownerDcOrder.page.pages <= pageIndex){
                        rlPtrFrameLayout.changeLoadMoreState(RLPtrFrameLayout.LOAD_MORE_NO_MORE);
                    }else {
                        rlPtrFrameLayout.loadMoreComplete();
                    }
                    // New rows are appended after the load-more state is set, so they follow the
                    // rows already shown.
                    orderRecycleAdapter.addAll(ownerDcOrder.dcOrderList);
                }

                if (isFirstLoad) {
                    isFirstLoad = false;
                }

                // The overlay reflects the whole list after the update. A refresh that returns no
                // rows shows the empty state; any row shows the completed state.
                if (orderRecycleAdapter.getData() == null || orderRecycleAdapter.getData().size() == 0){
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateEmpty);
                }else {
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateComplete);
                }
            }

            @Override
            protected void onError(AppException e) {
                super.onError(e);
                // For example, if pageSize were 10 and 25 rows are shown, (25 + 9) / 10 gives 3.
                // With no rows the division gives 0, and Math.max raises it to 1.
                if (loadType == 0) {
                    // The shown pages stay, so the next load-more follows the last of them.
                    pageIndex = Math.max(1, (orderRecycleAdapter.getData().size() + pageSize - 1) / pageSize);
                    rlPtrFrameLayout.refreshComplete();
                } else if (loadType == 1) {
                    // The failed page is asked for again by the next load-more.
                    pageIndex--;
                    rlPtrFrameLayout.loadMoreComplete();
                }
                // Only before the first success does a failure replace the content with the
                // failing overlay.
                if (isFirstLoad) {
                    mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateFailing);
                }
            }
        }));
    }

    @Override
    protected void setView() {
        // The overlay's refresh button reloads with loadType 0, which replaces all rows on
        // success.
        mLoadingOverLayView.setOnRefreshClickListener(new LoadingOverLayView.OnRefreshClickListener() {
            @Override
            public void onRefreshBtn() {
                loadData(0);
            }
        });
        mLoadingOverLayView.setNoDataImgResId(R.mipmap.icon_order_empty);
        mLoadingOverLayView.setNoDataTextStr(getContext().getResources().getString(R.string.order_no_date_string));
    }

    public void showListChoiceDialog(final long orderId) {
        ArrayList<ChoiceModel> dataList = new ArrayList<>();
        // One choice is made per string in R.array.order_cancel_reason, in array order. Each
        // position then maps to a server code in the click handler below.
        String[] titles = getResources().getStringArray(R.array.order_cancel_reason);
        for (int i = 0; i < titles.length; i++) {
            ChoiceModel choiceModel = new ChoiceModel();
            choiceModel.content_1 = titles[i];
            dataList.add(choiceModel);
        }
        ListChoiceDialogF listChoiceDialog = ListChoiceDialogF.newInstance("订单取消原因", dataList, -1);
        listChoiceDialog.setCancelOutside(true);
        listChoiceDialog.setmGravity(Gravity.CENTER);
        listChoiceDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 取消原因的位置对应服务端的 confirmResult 代码
                switch (position) {
                    // Positions 0 to 3 send the codes 5, 2, 6 and 99. Any other position sends
                    // nothing, so only the array's first four entries trigger a request, and their
                    // order must match this switch.
                    case 0:
                        confirmOwnerOrderRoom(5, orderId);
                        break;
                    case 1:
                        confirmOwnerOrderRoom(2, orderId);
                        break;
                    case 2:
                        confirmOwnerOrderRoom(6, orderId);
                        break;
                    case 3:
                        confirmOwnerOrderRoom(99, orderId);
                        break;
                    default:
                        break;
                }
            }
        });
        // The dialog is shown through the activity's support fragment manager, so getActivity()
        // must not be null here.
        listChoiceDialog.show(getActivity().getSupportFragmentManager());
    }


    /**
     * 提交接单或退单结果
     */
    public void confirmOwnerOrderRoom(int confirmResult, long orderId) {
        // The same request serves an acceptance (code 1) and each cancel code; only confirmResult
        // differs.
        final OrderOperationBody orderOperationBody = new OrderOperationBody();
        orderOperationBody.confirmResult = confirmResult;
        orderOperationBody.orderId = orderId;

        ((Main1Activity) getActivity()).showProgress();

        // The progress indicator shown above is dismissed in both onNext and onError, so each
        // confirm call pairs one showProgress with one dismissProgress.
        addSubscrebe(ApiWrapperDCPMS.confirmOwnerOrderRoom(orderOperationBody).subscribe(new NewSubscriber<RestFullApi>(getContext()) {
            @Override
            public void onNext(RestFullApi restFullApi) {
                super.onNext(restFullApi);

                // pageIndex is reset before loadData(0) so that the reload replaces the list
                // starting from the first page.
                pageIndex = 1;

                ((Main1Activity) getActivity()).dismissProgress();
                // The server's resultMessage is shown, then the list is reloaded.
                ToastUtils.show(restFullApi.resultMessage);
                loadData(0);

            }

            @Override
            protected void onError(AppException e) {
                // On failure only the progress indicator is dismissed; the list is not reloaded
                // and keeps its rows.
                super.onError(e);

                ((Main1Activity) getActivity()).dismissProgress();
            }
        }));

    }
}
