/*
 * Serializable room model with its id, its name, and the id and name of its unit.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class RoomModel implements Serializable {
    public long roomModelId;
    public String roomModelName;
    public long unitId;
    public String unitName;
}
