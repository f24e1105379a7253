/*
 * Serializable top-level wrapper holding a list of UserBehavior records.
 */
package com.belnovel.record.model;

import java.io.Serializable;
import java.util.ArrayList;

public class UserBehaviorModel implements Serializable {//最外层实体
    public ArrayList<UserBehavior> clientTraceLogList;

}
