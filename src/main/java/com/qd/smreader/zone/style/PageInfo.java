package com.qd.smreader.zone.style;

/** Paging of a list page: pages loaded so far, page size, total records, and the next page's href. */
public class PageInfo {
    public int pageIndex;
    public int pageSize;
    public int recordNum;
    public String nextHref;
}
