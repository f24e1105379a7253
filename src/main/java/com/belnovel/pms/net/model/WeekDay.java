/*
 * Serializable selectable weekday that holds a numeric day, its display name and a checked flag.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class WeekDay implements Serializable {

    public long weekDay;
    public String weekDayName;
    public boolean isChecked;

    public WeekDay() {
    }

    /**
     * Leaves isChecked false, which is the boolean default.
     */
    public WeekDay(String weekDayName, long weekDay) {
        this.weekDay = weekDay;
        this.weekDayName = weekDayName;
    }

    public WeekDay(String weekDayName, long weekDay, boolean isChecked) {
        this.weekDay = weekDay;
        this.weekDayName = weekDayName;
        this.isChecked = isChecked;
    }
}
