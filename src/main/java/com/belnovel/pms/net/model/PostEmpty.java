package com.belnovel.pms.net.model;

/**
 * 网络请求时，body 没数据，用这个代替
 */
public class PostEmpty {



}
