/*
 * Mutable paging state that is sent with requests and read back from responses, and it can be
 * reset in place.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class Page implements Serializable {

    public String direction; // 排序方式（'desc'或者'asc’）
    public long pageIndex; //请求页码
    public long pages; //总页数
    public long sortBy; //排序字段（对应于response中的全局排序字段值）
    public long totalRec; //总记录数
    public long pageSize;

    /**
     * The explicit zeros only restate the long defaults, and direction stays null.
     */
    public Page() {
        pages = 0;
        sortBy = 0;
        totalRec = 0;
        pageSize = 0;
        pageIndex = 0;
    }

    /**
     * Leaves direction null and pages, sortBy and totalRec at zero.
     */
    public Page(long pageIndex, long pageSize) {
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
    }


    /**
     * Returns nothing and instead changes this instance to page 1 with page size 0 and an empty
     * direction; sortBy and totalRec keep their values.
     */
    public void getNoPageConfig(){
        this.direction = "";
        this.pageIndex = 1;
        this.pageSize = 0;
        this.pages = 0;
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
