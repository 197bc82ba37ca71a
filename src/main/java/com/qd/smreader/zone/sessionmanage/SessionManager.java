package com.qd.smreader.zone.sessionmanage;

/**
 * Plain stand-in for the reader's own sign-in: nobody is signed in until a sign-in area sets a user,
 * and the user id then keys the user's caches.
 */
public final class SessionManager {
    private static String userId;

    private SessionManager() {
    }

    public static boolean isLoggedIn() {
        return userId != null;
    }

    /** Signs userId in (the sign-in stand-ins call this). */
    public static void login(String id) {
        userId = id;
    }

    public static void logout() {
        userId = null;
    }

    /** The signed-in user's id, or "guest". */
    public static String getUserId() {
        return userId == null ? "guest" : userId;
    }
}
