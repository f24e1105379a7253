/*
 * Serializable base price and room count of a room model, both stored as long.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class RoomModelBase implements Serializable {

    public long basePrice; //土豪基本价（整租基本价）

    public long baseCount; //房量（整租房量）
}
