package com.qd.netprotocol;

import com.qd.smreader.zone.sessionmanage.SessionManager;

/** Helpers around the server's data. */
public final class NdDataHelper {
    private NdDataHelper() {
    }

    /** A sign-in row asks for action only from a signed-in user; the server sends it while it is due. */
    public static boolean needSignIn() {
        return SessionManager.isLoggedIn();
    }
}
