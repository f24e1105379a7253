/*
 * Response wrapper that carries the full detail of one order on top of the shared response base.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

public class CommonResult extends RestFullApi {


    public DcOrderDetail dcOrderDetail;

    @Override
    public String toString() {
        return super.toString();
    }
}
