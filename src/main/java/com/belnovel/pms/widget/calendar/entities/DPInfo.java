/*
 * Plain per-day holder that a calendar panel reads to draw one cell, with public fields that
 * callers set directly.
 */
package com.belnovel.pms.widget.calendar.entities;

import com.belnovel.pms.net.model.RMCalendarCell;

/**
 * 每日信息实体类，
 * 为了保证日历面板的通用性，从而对日历面板中的物理数据进行分离，则将控件显示所需的数据信息编写在此对象中
 */
public class DPInfo {
    
    public String date; // 当前日“日”字符串
    public String strF; // 备注，用于标记公历的农历，多为农历日信息，显示在下方
    public String strG; // 备注,多为闰年信息
    public boolean isToday;
    public boolean isWeekend;
    public boolean isHoliday;
    public boolean isSolarTerms;
    public boolean isFestival;
    public boolean isDeferred;
    
    public boolean isDecorBG; // 当前日期是否填充
    public boolean isDecorT;
    public boolean isDecorL;
    public boolean isDecorR;
    public boolean isDecorTL;
    public boolean isDecorTR;
    
    /**
     * Business data carried with the day alongside the display flags above.
     */
    public RMCalendarCell bizCellData;
    
}
