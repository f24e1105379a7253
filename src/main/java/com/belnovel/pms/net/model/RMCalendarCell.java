/*
 * Serializable calendar cell for one room model on one date, holding its status, count and price.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class RMCalendarCell implements Serializable {

    public String status;

    public long count;

    public long roomModelId;

    public String periodDate;

    public long price;
}
