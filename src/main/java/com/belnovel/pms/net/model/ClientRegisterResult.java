package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

/**
 * 向服务端注册成功返回的结果
 */
public class ClientRegisterResult extends RestFullApi {


    /**终端后台唯一标识*/
    public String clientId;






}
