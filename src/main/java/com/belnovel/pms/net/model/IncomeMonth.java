/*
 * Serializable monthly totals for one owner and provider, with income, expense and amount kept as
 * separate long values.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class IncomeMonth implements Serializable {

    public String incomeDate;
    public long providerId;
    public long income;
    public long expense;
    public long amount;
    public long ownerId;


    @Override
    public String toString() {
        return super.toString();
    }
}
