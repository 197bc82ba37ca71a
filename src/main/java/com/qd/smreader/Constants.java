package com.qd.smreader;

/** Server requests, as hrefs on ApplicationInit.baseUrl (UrlUtil builds the full URL); each carries its query part. */
public final class Constants {
    private Constants() {
    }

    /** Month-ticket info of a book; the caller appends "&restype=&resid=". */
    public static final String URL_MONTH_TICKET_INFO = "/Service/Api.ashx?act=7001";
}
