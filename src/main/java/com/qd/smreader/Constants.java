package com.qd.smreader;

/** Server requests, as hrefs on ApplicationInit.baseUrl (UrlUtil builds the full URL); each carries its query part. */
public final class Constants {
    private Constants() {
    }

    /** Month-ticket info of a book; the caller appends "&restype=&resid=". */
    public static final String URL_MONTH_TICKET_INFO = "/Service/Api.ashx?act=7001";
    /** A group room's members and bottom text; "&resID=" the room id is appended. */
    public static final String CHAT_MORE_URL = "/Service/Api.ashx?act=5020";
    /** A user's rooms and books; "&userID=" the user id is appended. */
    public static final String CHAT_USER_DETAIL_URL = "/Service/Api.ashx?act=5021";
}
