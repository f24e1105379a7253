/*
 * Serializable snapshot of one page: an image string, a remark, the page name, its list of
 * TraceInfo elements, and device and app info.
 */
package com.belnovel.record.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 基础数据
 * c-UI数据实体
 */
public class TraceSceneInfo implements Serializable {
    public String image;
    public String pmRemark;
    public String page;
    public ArrayList<TraceInfo> uiInfoList;
    public HardInfo hardInfo;
    public SoftInfo softInfo;


}
