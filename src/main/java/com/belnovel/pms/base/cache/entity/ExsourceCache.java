/*
 * Cached source id with a validity period of 7, measured from the save time stamped at
 * construction.
 */
package com.belnovel.pms.base.cache.entity;

import java.util.Date;

public class ExsourceCache extends BaseCacheBean {

    public String exsourceId;

    public ExsourceCache(String exsourceId) {
        super(7);

        this.exsourceId=exsourceId;
        this.editDate = new Date(System.currentTimeMillis());
    }


}
