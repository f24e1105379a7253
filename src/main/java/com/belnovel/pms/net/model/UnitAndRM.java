/*
 * Serializable unit with its id, its name and the list of its room models.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UnitAndRM implements Serializable {
    public long unitId;
    public String unitName;
    public ArrayList<RoomModel> roomModelList;
}
