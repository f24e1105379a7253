/*
 * Request body for paged queries that are filtered by order status or income date.
 */
package com.belnovel.pms.net.model;

import java.io.Serializable;

public class PagerBody implements Serializable {

    public String orderStatus;

    public Page page;

    public String incomeDate;

    /**
     * Starts with a zeroed Page, so callers can set paging fields without a null check.
     */
    public PagerBody() {
        this.page = new Page();
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
