package com.belnovel.framework.net.http.v1;

/**
 * 响应错误信息
 */

public class Response<T> {
    public T result;
    public String resultCode;
    public String errorMsg;

    /**
     * A missing resultCode counts as success; otherwise only "0" does.
     */
    public boolean isSuccess() {
        if (resultCode != null) {
            return resultCode.equals("0");
        } else {
            return true;
        }

    }
}
