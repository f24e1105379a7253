package com.belnovel.framework.net.http;

/**
 * 类描述：post空请求体
 */

public class PostEmpty {
}
