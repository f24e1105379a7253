/*
 * Shows the detail of a single income or expense entry received as a Serializable InCome extra
 * under key_INCOME. initView looks up the text views and initData fills them from the entry, so
 * initData depends on initView having run first.
 */
package com.belnovel.pms.ui.earnings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.belnovel.framework.utils.DateUtils;
import com.belnovel.pms.R;
import com.belnovel.pms.base.DCPMSBaseActivity;
import com.belnovel.pms.net.model.InCome;
import com.belnovel.pms.utils.FromatMoneyUtil;

public class EarningsMonthInfoActivity extends DCPMSBaseActivity {
    public static final String key_INCOME = "income";

    private TextView balanceMoney;
    private TextView tipTv;
    private TextView balanceType;
    private TextView balanceDate;
    private TextView balanceNO;
    private TextView balanceRemark;

    private InCome inCome;

    @Override
    protected void setContentViewRealize() {
        setContentViewOption(R.layout.activity_balance_month_info, true);
    }

    @Override
    protected void initView() {
        setMyTitle("流水明细");

        balanceMoney = (TextView) findViewById(R.id.balance_money);
        tipTv = (TextView) findViewById(R.id.tip);
        balanceType = (TextView) findViewById(R.id.balance_type);
        balanceDate = (TextView) findViewById(R.id.balance_date);
        balanceNO = (TextView) findViewById(R.id.balance_no);
        balanceRemark = (TextView) findViewById(R.id.balance_remark);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The extra is required: without it inCome stays null, and the first field read below
        // fails.
        if (getIntent().hasExtra(key_INCOME)) {
            inCome = (InCome) getIntent().getSerializableExtra(key_INCOME);
        }

        // Same flowType rule as the month list: 1 labels an outgoing amount, and any other value
        // an incoming one.
        if (inCome.flowType != 1) {
            tipTv.setText("入账金额");
        } else {
            tipTv.setText("出账金额");
        }
        balanceMoney.setText(FromatMoneyUtil.formatShowCash(inCome.amount));
        balanceType.setText(inCome.feeTypeText);
        // The stored yyyy/MM/dd HH:mm:ss string is shown with dashes, to the second.
        balanceDate.setText(DateUtils.changeFormatTime(inCome.incomeDate, "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss"));
        balanceNO.setText(inCome.orderNumber);
        // TextUtils.isEmpty is true for both null and empty, so either shows 无.
        balanceRemark.setText(TextUtils.isEmpty(inCome.incomeRemark) ? "无" : inCome.incomeRemark);
    }

}
