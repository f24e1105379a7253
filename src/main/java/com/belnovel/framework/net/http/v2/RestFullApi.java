/*
 * Base class for v2 response bodies. It counts as a success only when resultCode equals
 * CjiaConstants.SUCCESS_CODE_INT.
 */
package com.belnovel.framework.net.http.v2;

import com.belnovel.framework.CjiaConstants;

import java.io.Serializable;

/**
 * 新版返回基类
 */
public class RestFullApi implements Serializable {

    public long resultCode;

    public String resultMessage;

    public boolean isSuccess() {

        return resultCode == CjiaConstants.SUCCESS_CODE_INT;
    }
}
