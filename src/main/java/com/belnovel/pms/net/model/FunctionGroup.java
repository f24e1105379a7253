/*
 * Named group of functions, where each entry carries its own business line and number.
 */
package com.belnovel.pms.net.model;

import java.util.ArrayList;

public class FunctionGroup {

    public long groupId;

    public String groupName;

    public ArrayList<FunctionNumber> functionNumberList;


}
