/*
 * One function number tagged with its business line, which is a boxed Integer and so may be null.
 */
package com.belnovel.pms.net.model;

public class FunctionNumber {


    public Integer bizLine;

    public String functionNumber;

}
