package com.qd.smreader;

/** Server request paths, relative to the content server (ApplicationInit.baseUrl). */
public final class Constants {
    private Constants() {
    }

    /** A group room's members and bottom text; "&resID=" the room id is appended. */
    public static final String CHAT_MORE_URL = "/Service/Api.ashx?act=5020";
    /** A user's rooms and books; "&userID=" the user id is appended. */
    public static final String CHAT_USER_DETAIL_URL = "/Service/Api.ashx?act=5021";
}
