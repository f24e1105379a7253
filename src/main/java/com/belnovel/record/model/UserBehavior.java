/*
 * Serializable record that pairs one TraceInfo event with user, device and app info.
 */
package com.belnovel.record.model;

import java.io.Serializable;

/**
 * 用户行为数据,整体数据实体
 */
public class UserBehavior implements Serializable {
    public UserInfo userInfo;
    public TraceInfo traceInfo;
    public HardInfo hardInfo;
    public SoftInfo softInfo;


}
