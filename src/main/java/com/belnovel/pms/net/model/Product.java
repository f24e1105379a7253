/*
 * Serializable fee line of an order, holding a fee name and its amount as a long.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class Product implements Serializable {

    public long feeAmount;

    public String feeName;

    @Override
    public String toString() {
        return super.toString();
    }
}
