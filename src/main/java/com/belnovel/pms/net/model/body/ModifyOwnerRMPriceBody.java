/*
 * Request body that sets one price for a room model on the selected dates and weekdays.
 */
package com.belnovel.pms.net.model.body;

import java.util.ArrayList;

public class ModifyOwnerRMPriceBody {

    public ArrayList<String> selectDateList;

    public ArrayList<String> weekList;

    public long price;

    public long roomModelId;

}
