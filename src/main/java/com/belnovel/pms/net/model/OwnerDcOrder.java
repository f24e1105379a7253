/*
 * Paged response that holds an owner's order list, its count and the page state.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

import java.util.ArrayList;

public class OwnerDcOrder  extends RestFullApi {
    public Page page;
    public long count;
    public ArrayList<DcOrder> dcOrderList;
}
