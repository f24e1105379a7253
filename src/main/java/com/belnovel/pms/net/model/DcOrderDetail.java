/*
 * Full detail of one order as received in a response. It holds status, dates, amounts, room,
 * refund, fee items and guests as public fields.
 */
package com.belnovel.pms.net.model;

import java.util.List;

public class DcOrderDetail {

    public String status;



    public String supportPhoneNumber;

    public String checkOutDate;

    public long amount;

    public String orderNumber;

    public String bookingDate;

    public RoomInfo roomInfo;

    public long orderId;

    public RefundInfo refundInfo;

    public long canCFM;

    public List<Product> productList;

    public long roomNights;

    public long roomCount;

    public String displayStatus;

    public String checkInDate;

    public List<PersonInfo> personInfoList;

    public long checkInPersonShowStatus;

    public long autoCancelCountdown;





    /**
     * Uses Object's toString, so it prints the class name and hash code rather than any field
     * values.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
