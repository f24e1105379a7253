/*
 * Response that pairs calendar cells with the units and the room models of each unit.
 */
package com.belnovel.pms.net.model;

import com.belnovel.framework.net.http.v2.RestFullApi;

import java.util.ArrayList;

public class RMRestFull extends RestFullApi {

    public ArrayList<RMCalendarCell> calendarList;

    public ArrayList<UnitAndRM> unitAndRMList;

}
