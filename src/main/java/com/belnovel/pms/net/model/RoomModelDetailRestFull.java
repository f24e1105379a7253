/*
 * Response that wraps one room model detail under the shared response base.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

public class RoomModelDetailRestFull extends RestFullApi {

    public RoomModelDetail detail;

}
