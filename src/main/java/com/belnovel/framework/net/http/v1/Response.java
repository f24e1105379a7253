/*
 * Generic v1 response wrapper. isSuccess treats a null resultCode as success and otherwise
 * compares it with CjiaConstants.SUCCESS_CODE.
 */
package com.belnovel.framework.net.http.v1;

import com.belnovel.framework.CjiaConstants;

/**
 * 响应错误信息
 */

public class Response<T> {
    public T result;
    public String resultCode;
    public String errorMsg;

    public boolean isSuccess() {
        if (resultCode != null) {
            return resultCode.equals(CjiaConstants.SUCCESS_CODE);
        } else {
            return true;
        }

    }
}
