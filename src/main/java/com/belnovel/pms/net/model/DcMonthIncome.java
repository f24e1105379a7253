/*
 * Response for one month of income. It carries the individual income entries, per-month totals,
 * paging state and summary amounts as public fields.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

import java.util.ArrayList;
import java.util.List;

public class DcMonthIncome extends RestFullApi {

    public ArrayList<InCome > incomeList;

    public Page page;

    public List<IncomeMonth> incomeMonthList;

    public String[] balanceText;

    public long totalIncome;

    public long count;

    public long historyIncome;

    @Override
    public String toString() {
        return super.toString();
    }
}
