/*
 * Serializable order list entry that combines basic order data and room data with
 * confirmation-related values.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class DcOrder implements Serializable {

    public long canCFM;

    public OrderBasicInfo orderBasicInfo;

    public RoomInfo roomInfo;

    public long checkInPersonShowStatus;

    public String lastCFMDate;


    @Override
    public String toString() {
        return super.toString();
    }
}
