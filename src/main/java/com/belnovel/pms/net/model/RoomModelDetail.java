/*
 * Serializable detail wrapper that holds only the base data of a room model.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class RoomModelDetail implements Serializable {

    public RoomModelBase roomModelBase;
}
