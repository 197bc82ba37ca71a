package com.qd.netprotocol;

import com.qd.smreader.zone.sessionmanage.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** Helpers around the server's data. */
public final class NdDataHelper {
    private NdDataHelper() {
    }

    /** A sign-in row asks for action only from a signed-in user; the server sends it while it is due. */
    public static boolean needSignIn() {
        return SessionManager.isLoggedIn();
    }

    /** Reads the whole stream and closes it. */
    public static byte[] readBytes(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
