/*
 * Request body that changes a room model's status or count on selected dates and weekdays, with
 * both lists given as strings.
 */
package com.belnovel.pms.net.model.body;

import java.util.ArrayList;

public class ModifyOwnerRMBody {

    public ArrayList<String> selectDateList;

    public ArrayList<String> weekList;

    public String status;

    public long changeCount;

    public long roomModelId;

    public long operateType;
}
