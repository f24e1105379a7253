/*
 * Binds one month's income summary to each list row and groups rows under sticky headers by title.
 * A row shows its header only when its title differs from the row before, and its view is tagged
 * FIRST_STICKY_VIEW, HAS_STICKY_VIEW or NONE_STICKY_VIEW so code outside the adapter can tell
 * which rows open a group. The net amount is signed and styled by whether it is positive, negative
 * or zero.
 */
package com.belnovel.pms.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;

import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperAdapter;
import com.belnovel.framework.uikit.widget.ultra.superadapter.SuperViewHolder;
import com.belnovel.pms.R;
import com.belnovel.pms.ui.fragments.main1.FragmentEarnings;
import com.belnovel.pms.utils.FromatMoneyUtil;
import com.belnovel.pms.utils.Spanny;

import java.util.List;

public class EarningsAdapter extends SuperAdapter<FragmentEarnings.BalanceItem> {

    /**
     * Values stored as the itemView tag in onBind; readers compare against these constants, so the
     * three must stay distinct.
     */
    public static final int FIRST_STICKY_VIEW = 1;
    public static final int HAS_STICKY_VIEW = 2;
    public static final int NONE_STICKY_VIEW = 3;

    public EarningsAdapter(Context context, List<FragmentEarnings.BalanceItem> items, int layoutResId) {
        super(context, items, layoutResId);
    }

    @Override
    public void onBind(SuperViewHolder holder, int viewType, int layoutPosition, FragmentEarnings.BalanceItem item) {
        TextView stickyHeader = holder.findViewById(R.id.sticky_header);
        TextView month = holder.findViewById(R.id.month);
        View downLine = holder.findViewById(R.id.down_line);
        TextView balanceIncome = holder.findViewById(R.id.balance_income);
        TextView balanceExpend = holder.findViewById(R.id.balance_expend);
        TextView balanceMoney = holder.findViewById(R.id.balance_money);

        // Position 1 always opens a group. Any other position compares its title with the item at
        // layoutPosition - 2, so a run of equal titles shares the first row's header. Example:
        // titles A, A, B at positions 1, 2, 3 give tags FIRST, NONE, HAS.
        if (layoutPosition == 1) {
            stickyHeader.setVisibility(View.VISIBLE);
            downLine.setVisibility(View.VISIBLE);
            stickyHeader.setText(item.title);
            holder.itemView.setTag(FIRST_STICKY_VIEW);
        } else {
            FragmentEarnings.BalanceItem preItem = getItem(layoutPosition - 2);
            if (!TextUtils.equals(item.title, preItem.title)) {
                stickyHeader.setVisibility(View.VISIBLE);
                downLine.setVisibility(View.VISIBLE);
                stickyHeader.setText(item.title);
                holder.itemView.setTag(HAS_STICKY_VIEW);
            } else {
                stickyHeader.setVisibility(View.GONE);
                downLine.setVisibility(View.GONE);
                holder.itemView.setTag(NONE_STICKY_VIEW);
            }
        }

        month.setText(item.name);
        // The content description carries the group title even on rows whose header is hidden.
        holder.itemView.setContentDescription(item.title);
        balanceIncome.setText("收入" + "\t\t" + FromatMoneyUtil.formatShowCash(item.incomeMonth.income));
        balanceExpend.setText("支出" + "\t\t" + FromatMoneyUtil.formatShowCash(item.incomeMonth.expense));
        // A negative amount is negated before formatting and gets an explicit minus, so -50 is
        // formatted as 50 with '-' in front. Zero goes through formatPaymentPrice with no sign.
        if (item.incomeMonth.amount > 0) {
            balanceMoney.setText(new Spanny().append("+" + FromatMoneyUtil.formatShowCash(item.incomeMonth.amount),
                    new TextAppearanceSpan(getContext(), R.style.TextViewOrangeText_16)));
        } else if (item.incomeMonth.amount < 0) {
            balanceMoney.setText(new Spanny().append("-" + FromatMoneyUtil.formatShowCash(-item.incomeMonth.amount),
                    new TextAppearanceSpan(getContext(), R.style.TextViewDarkBlackText_16)));
        } else {
            balanceMoney.setText(new Spanny().append(FromatMoneyUtil.formatPaymentPrice(item.incomeMonth.amount),
                    new TextAppearanceSpan(getContext(), R.style.TextViewDarkBlackText_16)));
        }
    }
}
