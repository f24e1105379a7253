/*
 * Serializable refund data for an order.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class RefundInfo implements Serializable {

    public String personName;

    /**
     * Callers must test for -1 before they show this as an amount, because -1 is its starting
     * value.
     */
    public long refundAmount = -1; // -1 代表未退款

    public String mobilePhone;

    @Override
    public String toString() {
        return super.toString();
    }
}
