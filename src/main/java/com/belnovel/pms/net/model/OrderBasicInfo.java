/*
 * Serializable core order data nested in DcOrder: booking and stay dates, contact, amount, room
 * counts and status text.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class OrderBasicInfo implements Serializable {

    public String status;

    public String bookingDate;

    public String checkInDate;

    public String checkOutDate;

    public String contactPhone;

    public long amount;

    public long roomNights;

    public String orderNumber;

    public String contactName;

    public long roomCount;

    public String displayStatus;

    public long orderId;


    /**
     * Uses Object's toString, so it gives only the class name and hash code.
     */
    @Override
    public String toString() {
        return super.toString();
    }
}
