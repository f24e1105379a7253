/*
 * Shows one owner order's details, reloads them from the server each time the activity resumes,
 * and lets the owner accept or reject the order. initView reads the order id from the intent and
 * binds the views, and initData wires the retry button. loadDataFromServer fetches the detail,
 * stores it in dcOrderDetail and rebuilds every section from it. The accept button and the
 * reject-reason dialog both go through confirmOwnerOrderRoom, which posts a result code and
 * reloads on success. The phone links read the stored detail, and the payment countdown triggers
 * another reload when it ends.
 */
package com.belnovel.pms.ui.order;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.net.http.ex.AppException;
import com.belnovel.framework.net.http.v2.RestFullApi;
import com.belnovel.framework.uikit.utils.ToastUtils;
import com.belnovel.framework.uikit.widget.LoadingOverLayView;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.ChoiceModel;
import com.belnovel.framework.uikit.widget.dialog.dialogFragment.ListChoiceDialogF;
import com.belnovel.framework.utils.DateUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.base.environment.EnvConfigLoader;
import com.belnovel.pms.net.ApiWrapperDCPMS;
import com.belnovel.pms.net.NewSubscriber;
import com.belnovel.pms.net.model.CommonResult;
import com.belnovel.pms.net.model.DcOrderDetail;
import com.belnovel.pms.net.model.PersonInfo;
import com.belnovel.pms.net.model.Product;
import com.belnovel.pms.net.model.body.OrderOperationBody;
import com.belnovel.pms.utils.CommonUtil;
import com.belnovel.pms.utils.FromatMoneyUtil;
import com.belnovel.pms.utils.Spanny;
import com.belnovel.pms.widget.timerview.DigitalTimerView;
import com.belnovel.pms.widget.timerview.ITimer;
import com.belnovel.pms.widget.timerview.TextViewUpdater;

import java.util.ArrayList;

/**
 * 订单详情
 */
public class OrderInfoActivity extends DCPMSBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key under which callers pass the order id as a long.
     */
    public static final String key_ORDERID = "dcOrderId";
    /**
     * Set once in initView and stays 0 when the intent lacks key_ORDERID; it is sent with the
     * detail query and with every confirm request.
     */
    private long orderId;
    private RelativeLayout orderTimeRl;
    private DigitalTimerView payOrderTime;

    private TextView orderNo;
    private TextView orderStatus;
    private TextView orderProduct;
    private TextView orderRoomNum;
    private TextView orderDuration;
    private TextView orderAllMoney;
    private TextView orderRoomMoney;
    private TextView orderPersonName;
    private TextView returnMoney;
    private LinearLayout orderBottomRl;
    private LoadingOverLayView mLoadingOverLayView;
    private LinearLayout cjiaTellLl;
    private TextView cjiaTell;
    private TextView orderTell;
    /**
     * Latest detail returned by loadDataFromServer; the phone click handlers read from it, so they
     * rely on a load having completed.
     */
    private DcOrderDetail dcOrderDetail;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_order_info, true, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, rather than only at creation, refreshes the order every time the user
        // comes back from another screen.
        loadDataFromServer();
    }

    /**
     * Shows progress, then on success hides it, marks the overlay complete and rebuilds every
     * section. On error it hides progress and switches the overlay to its failing state, whose
     * refresh button calls this method again.
     */
    public void loadDataFromServer() {
        showProgress();
        addSubscrebe(ApiWrapperDCPMS.SearchDetailOwnerDcOrder(orderId)
                .subscribe(new NewSubscriber<CommonResult>(this) {
                    @Override
                    public void onNext(CommonResult commonResult) {
                        super.onNext(commonResult);
                        dismissProgress();
                        mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateComplete);
                        dcOrderDetail = commonResult.dcOrderDetail;
                        orderNo.setText("订单号：" + dcOrderDetail.orderNumber);
                        // Orders with status CFM, DON or DBK show their display text in the red
                        // style; every other status uses the blue style.
                        switch (dcOrderDetail.status) {
                            case "CFM":
                            case "DON":
                            case "DBK":
                                orderStatus.setText(new Spanny(dcOrderDetail.displayStatus,
                                        new TextAppearanceSpan(OrderInfoActivity.this, R.style.TextViewRedText_14)));
                                break;

                            default:
                                orderStatus.setText(new Spanny(dcOrderDetail.displayStatus,
                                        new TextAppearanceSpan(OrderInfoActivity.this, R.style.TextViewBlueText_14)));
                                break;
                        }
                        // Appends a tab and the unit name in parentheses only when the unit name
                        // is non-empty; otherwise only the room model name is shown.
                        orderProduct.setText(dcOrderDetail.roomInfo.roomModelName +
                                (TextUtils.isEmpty(dcOrderDetail.roomInfo.unitName) ? "" : "\t(" +
                                        dcOrderDetail.roomInfo.unitName + ")"));
                        orderRoomNum.setText(dcOrderDetail.roomInfo.roomCountDesc + "\t\t" + dcOrderDetail.roomCount + "间");
                        // Both dates are reparsed from the date-time pattern to date only,
                        // dropping the time part, before the range is joined with a dash and
                        // followed by the night count.
                        orderDuration.setText(DateUtils.changeFormatTime(dcOrderDetail.checkInDate, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd") + "—" +
                                DateUtils.changeFormatTime(dcOrderDetail.checkOutDate, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd") + "\t\t" + dcOrderDetail.roomNights + "晚");
                        // After a leading double tab, the yen sign and the amount get different
                        // text styles (orange 12 and orange 16), so the amount stands out from the
                        // currency sign.
                        orderAllMoney.setText(new Spanny("\t\t").append(
                                new Spanny("￥", new TextAppearanceSpan(getApplicationContext(), R.style.TextViewOrangeText_12))
                                        .append(FromatMoneyUtil.formatPaymentPrice(dcOrderDetail.amount),
                                                new TextAppearanceSpan(getApplicationContext(), R.style.TextViewOrangeText_16))));
                        Spanny spanny = new Spanny();
                        Product product;
                        // Builds one line per product from the fee name, a yen sign and the
                        // formatted amount. Only the last line omits the trailing newline, so two
                        // products give exactly two lines with no blank line after them.
                        for (int i = 0; i < dcOrderDetail.productList.size(); i++) {
                            product = dcOrderDetail.productList.get(i);
                            spanny.append(product.feeName + "\t\t",
                                    new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16))
                                    .append("￥", new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_13));
                            if (i == dcOrderDetail.productList.size() - 1) {
                                spanny.append(FromatMoneyUtil.formatPaymentPrice(product.feeAmount), new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                            } else {
                                spanny.append(FromatMoneyUtil.formatPaymentPrice(product.feeAmount) + "\n", new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                            }
                        }
                        orderRoomMoney.setText(spanny);
                        // The same builder is reused for the guest section, so it is cleared once
                        // its content has been set on the room-money view.
                        spanny.clear();
                        // A null or empty guest list leaves the builder empty, so the guest field
                        // is set to empty text.
                        if (dcOrderDetail.personInfoList != null && dcOrderDetail.personInfoList.size() != 0) {
                            PersonInfo personInfo;
                            for (int i = 0; i < dcOrderDetail.personInfoList.size(); i++) {
                                personInfo = dcOrderDetail.personInfoList.get(i);
                                // Each name is passed through CommonUtil.overlength with a limit
                                // of 4 before the tab separator.
                                spanny.append(CommonUtil.overlength(personInfo.personName, 4) + "\t\t", new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                                if (i == dcOrderDetail.personInfoList.size() - 1) {
                                    // checkInPersonShowStatus decides how each phone appears: 1
                                    // shows it as received, 3 passes it through
                                    // CommonUtil.addPassPhone, and any other value shows no phone.
                                    if (dcOrderDetail.checkInPersonShowStatus == 1) {
                                        spanny.append(personInfo.mobilePhone, new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                                    } else if (dcOrderDetail.checkInPersonShowStatus == 3) {
                                        spanny.append(CommonUtil.addPassPhone(personInfo.mobilePhone),
                                                new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                                    }
                                } else {
                                    if (dcOrderDetail.checkInPersonShowStatus == 1) {
                                        spanny.append((personInfo.mobilePhone + "\n"), new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                                    } else if (dcOrderDetail.checkInPersonShowStatus == 3) {
                                        spanny.append(CommonUtil.addPassPhone(personInfo.mobilePhone) + "\n",
                                                new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                                    } else {
                                        // For the other status values only the line break is kept,
                                        // so later guests still start on new lines; the last guest
                                        // gets nothing after the name.
                                        spanny.append("\n");
                                    }
                                }
                            }
                        }
                        orderPersonName.setText(spanny);
                        spanny.clear();
                        // A refundAmount of -1, like a null refundInfo, means no refund line is
                        // built; otherwise the refund is shown in the same fee-name, yen and
                        // amount layout as the products.
                        if (dcOrderDetail.refundInfo != null && dcOrderDetail.refundInfo.refundAmount != -1) {
                            returnMoney.setVisibility(View.VISIBLE);
                            spanny.append("退款\t\t", new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16))
                                    .append("￥", new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_13));
                            spanny.append(FromatMoneyUtil.formatPaymentPrice(dcOrderDetail.refundInfo.refundAmount),
                                    new TextAppearanceSpan(getApplicationContext(), R.style.TextViewText_16));
                            returnMoney.setText(spanny);
                        }
                        // A countdown of -1 hides the timer row. Any other value is multiplied by
                        // 1000 before initTime, so 90 becomes 90000, and the timer starts; its
                        // onEnd listener reloads the order.
                        if (dcOrderDetail.autoCancelCountdown != -1) {
                            orderTimeRl.setVisibility(View.VISIBLE);
                            payOrderTime.initTime(dcOrderDetail.autoCancelCountdown * 1000);
                            payOrderTime.start();
                        } else {
                            orderTimeRl.setVisibility(View.GONE);
                        }
                        // The accept/reject bar is shown only when canCFM equals 1 and is hidden
                        // for every other value.
                        if (dcOrderDetail.canCFM == 1) {
                            orderBottomRl.setVisibility(View.VISIBLE);
                        } else {
                            orderBottomRl.setVisibility(View.GONE);
                        }
                        // The support phone row appears only when the number is non-empty; tapping
                        // cjia_tell dials that same number.
                        if (!TextUtils.isEmpty(dcOrderDetail.supportPhoneNumber)) {
                            cjiaTellLl.setVisibility(View.VISIBLE);
                            cjiaTell.setText(dcOrderDetail.supportPhoneNumber);
                        } else {
                            cjiaTellLl.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    protected void onError(AppException error) {
                        super.onError(error);
                        dismissProgress();
                        mLoadingOverLayView.changeLoadingState(LoadingOverLayView.LoadingState.loadingStateFailing);
                    }
                }));
    }

    @Override
    protected void initView() {
        if (getIntent().hasExtra(key_ORDERID)) {
            orderId = getIntent().getLongExtra(key_ORDERID, 0);
        }
        setMyTitle("订单详情");
        orderTimeRl = (RelativeLayout) findViewById(R.id.order_time_rl);
        orderNo = (TextView) findViewById(R.id.order_no);
        orderStatus = (TextView) findViewById(R.id.order_status);
        orderProduct = (TextView) findViewById(R.id.order_product);
        orderRoomNum = (TextView) findViewById(R.id.order_room_num);
        orderDuration = (TextView) findViewById(R.id.order_duration);
        orderAllMoney = (TextView) findViewById(R.id.order_all_money);
        orderRoomMoney = (TextView) findViewById(R.id.order_room_money);
        orderPersonName = (TextView) findViewById(R.id.order_person_name);
        returnMoney = (TextView) findViewById(R.id.return_order_room_money);
        orderBottomRl = (LinearLayout) findViewById(R.id.order_bottom_rl);
        mLoadingOverLayView = (LoadingOverLayView) findViewById(R.id.mLoadingOverLayView);
        payOrderTime = (DigitalTimerView) findViewById(R.id.time);
        cjiaTellLl = (LinearLayout) findViewById(R.id.cjia_tell_ll);
        cjiaTell = (TextView) findViewById(R.id.cjia_tell);
        cjiaTell.setOnClickListener(this);
        // Gives the countdown view its segment and suffix layouts and an updater that writes into
        // tv_time and tv_suffix; this must happen before loadDataFromServer calls initTime and
        // start.
        payOrderTime.setSubTimeView(R.layout.view_custom_time,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
                .setSuffixView(R.layout.view_custom_time_suffix, null)
                .setViewUpdater(new TextViewUpdater(R.id.tv_time, R.id.tv_suffix));
        payOrderTime.setOnCountTimeListener(new ITimer.OnCountTimeListener() {
            @Override
            public void countTime(long timer) {

            }

            @Override
            public void onEnd() {
                // When the auto-cancel countdown runs out, the order is fetched again so the
                // screen is refreshed from the server.
                loadDataFromServer();
            }
        });
        orderTell = (TextView) findViewById(R.id.order_tell);
        orderTell.setOnClickListener(this);
        findViewById(R.id.has_room_order).setOnClickListener(this);
        findViewById(R.id.reject_order).setOnClickListener(this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Retry from the failure overlay repeats the same detail request for the current orderId.
        mLoadingOverLayView.setOnRefreshClickListener(new LoadingOverLayView.OnRefreshClickListener() {
            @Override
            public void onRefreshBtn() {
                loadDataFromServer();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.has_room_order:
                // The accept button sends confirm result 1 directly, without any dialog.
                confirmOwnerOrderRoom(1);
                break;
            case R.id.reject_order:
                showListChoiceDialog();
                break;
            case R.id.order_tell:
                // Dials the first guest's phone only when checkInPersonShowStatus is 1 and the
                // list is non-empty. Status 3 shows an explanatory toast instead, and other values
                // do nothing.
                if (dcOrderDetail.checkInPersonShowStatus == 1) {
                    if (dcOrderDetail.personInfoList != null && dcOrderDetail.personInfoList.size() > 0) {
                        CommonUtil.call(EnvConfigLoader.mContext, dcOrderDetail.personInfoList.get(0).mobilePhone);
                    }
                } else if (dcOrderDetail.checkInPersonShowStatus == 3) {
                    ToastUtils.show(getResources().getString(R.string.order_phone_status_three));
                }
                break;
            case R.id.cjia_tell:
                CommonUtil.call(EnvConfigLoader.mContext, dcOrderDetail.supportPhoneNumber);
                break;
        }
    }

    /**
     * 显示取消原因列表
     */
    private void showListChoiceDialog() {
        // Creates one ChoiceModel per entry of the order_cancel_reason array, in array order, so a
        // row's position equals its array index.
        ArrayList<ChoiceModel> list = new ArrayList<>();
        String[] datas = getResources().getStringArray(R.array.order_cancel_reason);
        ChoiceModel model;
        for (int i = 0; i < datas.length; i++) {
            model = new ChoiceModel();
            model.content_1 = datas[i];
            list.add(model);
        }

        ListChoiceDialogF listChoiceDialog = ListChoiceDialogF.newInstance("订单取消原因", list, -1);
        listChoiceDialog.setCancelOutside(true);
        listChoiceDialog.setmGravity(Gravity.CENTER);
        listChoiceDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Maps each position to the confirm result sent: row 0 sends 5, row 1 sends 2, row
                // 2 sends 6 and row 3 sends 99. Any further rows send nothing, so the array order
                // has to stay aligned with this switch.
                switch (position) {
                    case 0:
                        confirmOwnerOrderRoom(5);
                        break;
                    case 1:
                        confirmOwnerOrderRoom(2);
                        break;
                    case 2:
                        confirmOwnerOrderRoom(6);
                        break;
                    case 3:
                        confirmOwnerOrderRoom(99);
                        break;
                    default:
                        break;
                }
            }
        });
        listChoiceDialog.show(getSupportFragmentManager());
    }

    /**
     * 是否确认订单
     *
     * @param confirmRes 操作结果
     */
    public void confirmOwnerOrderRoom(int confirmRes) {
        // Builds the operation body from the given result code and the current orderId. On success
        // the order is reloaded so status, buttons and countdown follow the server; on error only
        // the base subscriber's handling runs.
        OrderOperationBody body = new OrderOperationBody();
        body.confirmResult = confirmRes;
        body.orderId = orderId;
        addSubscrebe(ApiWrapperDCPMS.confirmOwnerOrderRoom(body)
                .subscribe(new NewSubscriber<RestFullApi>(this) {
                    @Override
                    public void onNext(RestFullApi restFullApi) {
                        super.onNext(restFullApi);
                        loadDataFromServer();
                    }

                    @Override
                    protected void onError(AppException error) {
                        super.onError(error);
                    }
                }));
    }
}
