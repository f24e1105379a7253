/*
 * Request body for an action on one order, carrying the order id and a confirmation result code.
 */
package com.belnovel.pms.net.model.body;

public class OrderOperationBody {
    public long confirmResult;
    public long orderId;

    /**
     * The no-argument form leaves both values at zero.
     */
    public OrderOperationBody() {
    }

    public OrderOperationBody(long confirmResult, long orderId) {
        this.confirmResult = confirmResult;
        this.orderId = orderId;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
