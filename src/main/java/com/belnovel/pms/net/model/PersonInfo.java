/*
 * Serializable guest entry of an order, holding a name and a mobile phone.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class PersonInfo implements Serializable {

    public String personName;

    public String mobilePhone;

    @Override
    public String toString() {
        return super.toString();
    }
}
