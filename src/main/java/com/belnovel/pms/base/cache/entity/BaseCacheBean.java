/*
 * Base for cached values that records when a value was saved and how long it stays valid;
 * cacheIsAvailable compares the absolute distance between now and editDate with timePeriod.
 */
package com.belnovel.pms.base.cache.entity;

import com.belnovel.framework.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 缓存基类对象
 */
public class BaseCacheBean implements Serializable {
    public long timePeriod;//有效期
    public Date editDate;//保存时间

    public BaseCacheBean() {

    }

    public BaseCacheBean(long timePeriod) {
        this.timePeriod = timePeriod;
    }

    /**
     * 检测缓存是否有效
     *
     * @return
     */
    public boolean cacheIsAvailable() {
        return Math.abs(DateUtils.diffDate(new Date(System.currentTimeMillis()), editDate)) <= this.timePeriod;
    }

}
