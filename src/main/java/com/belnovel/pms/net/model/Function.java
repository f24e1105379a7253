/*
 * Pairs one business line with the function numbers listed under it.
 */
package com.belnovel.pms.net.model;

import java.util.ArrayList;

public class Function {

    public long bizLine;

    public ArrayList<String> functionNumberList;

}
