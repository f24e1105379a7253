/*
 * Serializable record of one income flow entry. It links an owner, a provider and an order to an
 * amount, a date, fee type text, a remark and a reference.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class InCome implements Serializable {

    public long ownerId;

    public String feeTypeText;

    public long flowType;

    public String incomeDate;

    public long providerId;

    public long amount;

    public long orderId;

    public long refId;

    public String orderNumber;

    public String incomeRemark;

    public int weekDay;

    public String refType;

    @Override
    public String toString() {
        return super.toString();
    }
}
