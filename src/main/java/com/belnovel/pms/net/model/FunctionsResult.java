/*
 * Response that lists functions in two ways: per business line through Function, and per named
 * group through FunctionGroup, along with a count.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

import java.util.ArrayList;

public class FunctionsResult extends RestFullApi {

    public long count;

    public ArrayList<Function> bizLineList;

    public ArrayList<FunctionGroup> groupFunctionList;

    @Override
    public String toString() {
        return super.toString();
    }
}
