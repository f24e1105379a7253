/*
 * Binds a DcOrder to an order card and wires its call, confirm-room and reject buttons. Confirm
 * and reject are not handled here. They go to the OnConfirmOwnerOrderRoomListener with the order
 * id and a confirm type, 1 for confirm and 0 for reject, so the host registers it through
 * setOnConfirmOwnerOrderRoomListener before those buttons are used. Every display field comes from
 * orderBasicInfo and roomInfo, and none is filled when orderBasicInfo is null.
 */
package com.belnovel.pms.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperViewHolder;
import com.belnovel.framework.utils.DateUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.net.model.DcOrder;
import com.belnovel.pms.utils.CommonUtil;
import com.belnovel.pms.utils.FromatMoneyUtil;
import com.belnovel.pms.utils.Spanny;

import java.util.List;

public class OrderRecycleAdapter extends SuperAdapter<DcOrder> {
    /**
     * These view fields and item are overwritten on every onBind, so after a bind they refer to
     * the last row bound. The click handlers use the captured item parameter instead.
     */
    private TextView orderNo;
    private TextView orderStatus;
    private TextView orderProduct;
    private TextView orderRoomNum;
    private TextView orderDuration;
    private TextView orderAllMoney;

    private TextView orderPersonName;
    private TextView orderTime;

    private LinearLayout layoutBnt;

    private RelativeLayout layoutCheckIn;

    private DcOrder item;

    private OnConfirmOwnerOrderRoomListener listener;

    public interface OnConfirmOwnerOrderRoomListener {
        void OnConfirmOwnerOrderRoomListener(long orderId, int confirmType);
    }

    public OrderRecycleAdapter(Context context, List<DcOrder> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, final DcOrder item) {
        this.item = item;
        orderNo = holder.findViewById(R.id.order_no);
        orderStatus = holder.findViewById(R.id.order_status);
        orderProduct = holder.findViewById(R.id.order_product);
        orderRoomNum = holder.findViewById(R.id.order_room_num);
        orderDuration = holder.findViewById(R.id.order_duration);
        orderAllMoney = holder.findViewById(R.id.order_all_money);

        orderPersonName = holder.findViewById(R.id.person_name);
        orderTime = holder.findViewById(R.id.order_time);

        layoutBnt = holder.findViewById(R.id.layout_bnt);

        layoutCheckIn = holder.findViewById(R.id.layout_check_in);

        // Handlers are attached before the orderBasicInfo null check and read orderBasicInfo only
        // when tapped; without it a tap does nothing.
        holder.findViewById(R.id.order_tell).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.orderBasicInfo != null) {
                    CommonUtil.call(getContext(), item.orderBasicInfo.contactPhone);
                }
            }
        });

        // listener is dereferenced directly, so it must have been set before this button is
        // tapped; the same holds for reject_order.
        holder.findViewById(R.id.has_room_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.orderBasicInfo != null) {
                    listener.OnConfirmOwnerOrderRoomListener(item.orderBasicInfo.orderId, 1);
                }
            }
        });

        holder.findViewById(R.id.reject_order).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.orderBasicInfo != null) {
                    listener.OnConfirmOwnerOrderRoomListener(item.orderBasicInfo.orderId, 0);
                }
            }
        });

        if (item.orderBasicInfo != null) {
            orderNo.setText("订单号：" + item.orderBasicInfo.orderNumber);

            // CFM, DBK and DON get the red style and every other status code the blue one. The
            // text shown is displayStatus, not the code.
            switch (item.orderBasicInfo.status) {
                case "CFM":
                case "DBK":
                case "DON":
                    orderStatus.setText(new Spanny(item.orderBasicInfo.displayStatus, new TextAppearanceSpan(getContext(), R.style.TextViewRedText_14)));
                    break;
                default:
                    orderStatus.setText(new Spanny(item.orderBasicInfo.displayStatus, new TextAppearanceSpan(getContext(), R.style.TextViewBlueText_14)));
                    break;
            }

            // The unit name follows the model name after a tab, in parentheses, only when it is
            // non-empty. A null or empty unit name adds nothing.
            orderProduct.setText(item.roomInfo.roomModelName + (TextUtils.isEmpty(item.roomInfo.unitName) ? "" : "\t(" + item.roomInfo.unitName + ")"));
            orderRoomNum.setText(item.roomInfo.roomCountDesc + "\t\t" + item.orderBasicInfo.roomCount + "间");
            // Both dates arrive as yyyy/MM/dd HH:mm:ss and are cut to yyyy/MM/dd. They are joined
            // by an em dash, and the night count follows between 共 and 晚.
            orderDuration.setText(DateUtils.changeFormatTime(item.orderBasicInfo.checkInDate, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd")
                    + "\u2014" + DateUtils.changeFormatTime(item.orderBasicInfo.checkOutDate, "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd")
                    + "\t\t共" + item.orderBasicInfo.roomNights + "晚");
            // The currency sign and the figure are separate spans, so the sign takes the 12 style
            // and the amount the 16 one.
            orderAllMoney.setText(new Spanny("￥", new TextAppearanceSpan(getContext(), R.style.TextViewOrangeText_12))
                    .append(FromatMoneyUtil.formatPaymentPrice(item.orderBasicInfo.amount), new TextAppearanceSpan(getContext(), R.style.TextViewOrangeText_16)));

            // The contact name goes through CommonUtil.overlength with a limit of 4 before the
            // phone number is appended.
            orderPersonName.setText(CommonUtil.overlength(item.orderBasicInfo.contactName, 4) + "\t\t" + item.orderBasicInfo.contactPhone);
            orderTime.setText(item.lastCFMDate);

            // canCFM 2 hides the button row, and any other value shows it. Setting both ways
            // resets whatever a recycled view had.
            if (item.canCFM == 2) {
                layoutBnt.setVisibility(View.GONE);
            } else {
                layoutBnt.setVisibility(View.VISIBLE);
            }

            // 2 hides the check-in section and any other value shows it, as the layout does,
            // whatever the recycled view had.
            if (item.checkInPersonShowStatus == 1) {
                layoutCheckIn.setVisibility(View.VISIBLE);
            } else if (item.checkInPersonShowStatus == 2) {
                layoutCheckIn.setVisibility(View.GONE);
            } else {
                layoutCheckIn.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Replaces any earlier listener, because only one is held.
     */
    public void setOnConfirmOwnerOrderRoomListener(OnConfirmOwnerOrderRoomListener listener) {
        this.listener = listener;
    }
}
