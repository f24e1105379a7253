/*
 * Serializable record of one user behavior: the event name, UI path, page, element bounds and
 * timestamp. The size and position fields are boxed so they can stay unset, and most getters then
 * report 0.
 */
package com.belnovel.record.model;

import java.io.Serializable;

public class TraceInfo implements Serializable{//用户行为数据实体，A-行为实体

    public String   event;
    public String   uiPath;
    public String   page;


    private Float   x;
    private Float   y;
    private Float   w;
    private Float   h;
    private Long    timestamp;

    public TraceInfo() {

    }

    /**
     * Stamps the current time in milliseconds since the epoch; the no-argument constructor leaves
     * the timestamp unset, so getTimeStamp reports 0.
     */
    public TraceInfo(String event) {
        this.event = event;
        setTimeStamp(System.currentTimeMillis());
    }

    public Float getX() {
        return x;
    }

    public void setX(Float x) {
        this.x = x;
    }

    /**
     * Reports 0 when y is unset; getW, getH and getTimeStamp apply the same default.
     */
    public Float getY() {
        return y != null ? y : 0;
    }

    public void setY(Float y) {
        this.y = y;
    }

    public Float getW() {
        return w != null ? w : 0;
    }

    public void setW(Float w) {
        this.w = w;
    }

    public Float getH() {
        return h != null ? h : 0;
    }

    public void setH(Float h) {
        this.h = h;
    }

    public Long getTimeStamp() {
        return timestamp != null ? timestamp : 0;
    }

    public void setTimeStamp(Long timeStamp) {
        this.timestamp = timeStamp;
    }

    @Override
    public String toString() {

        // Includes only the geometry, not the event, page or timestamp.
        return "x=" + this.getX() + ";y=" + this.getY() + ";width=" + this.getW() + ";height=" + this.getH();
    }
}
