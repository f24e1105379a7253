/*
 * Lists the selection modes a calendar panel can use, from one date to several ranges, or no
 * selection.
 */
package com.belnovel.pms.widget.calendar.cons;

public enum  DPMode {
    
    SINGLE, // 一次选择一个日期
    
    MULTIPLE, // 一次可以选择多个日期
    
    MULTIPLE_SECTION, // 一次可以选择多个日期组成的区域
    
    NONE
    ;
}
