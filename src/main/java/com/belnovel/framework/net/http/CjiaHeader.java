package com.belnovel.framework.net.http;

/**
 * Api 请求公共头。
 */
public class CjiaHeader {
    /**
     * All fields default to empty strings. The whole object is sent as JSON in the "header"
     * request header.
     */
    public String version = "";           // 版本号
    public String sourceId = "";          // 终端类型
    public String clientId = "";         // 设备号
    public String applicationCode = "";         // 应用标识
    public String userToken = "";             // 用户令牌
    public String channel = "";          // 渠道号
    public String subChannel = "";             // 子渠道号
    public String exSourceId = "";         // 第三方码
}
