/*
 * Serializable room data for an order: room model title and name, unit name, room count text and
 * room model id.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class RoomInfo implements Serializable {

    public String roomModelTitle;

    public String roomModelName;

    public String unitName;


    public String roomCountDesc; // 房间数

    public long roomModelId;

    @Override
    public String toString() {
        return super.toString();
    }
}
