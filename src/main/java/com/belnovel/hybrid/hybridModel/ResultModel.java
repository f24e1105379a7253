/*
 * Serializable result with an integer code and an untyped result object, both set by the
 * constructor and publicly mutable.
 */
package com.belnovel.hybrid.hybridModel;

import java.io.Serializable;

@SuppressWarnings("unused")
public class ResultModel implements Serializable{
    public int resultCode;
    public Object result;

    public ResultModel(int resultCode, Object result) {
        this.resultCode = resultCode;
        this.result = result;
    }
}
