/*
 * Plain holder of a string result code and an untyped result.
 */
package com.belnovel.hybrid.model;

public class CallBackModel {
    public String resultCode;
    public Object result;
}
