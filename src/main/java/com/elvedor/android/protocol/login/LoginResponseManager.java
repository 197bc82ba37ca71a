/*
 * Creates on demand and holds the one ResponseHandler to which LoginRequestManager.send delivers
 * every answer.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.ResponseHandler;

/** Holds the one ResponseHandler that all login and pay answers go through. */
public class LoginResponseManager {

    private static LoginResponseManager sInstance;

    private ResponseHandler mResponseHandler;

    public static synchronized LoginResponseManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginResponseManager();
        }
        return sInstance;
    }

    /**
     * Synchronized because send's worker threads call it, so concurrent first calls still share a
     * single handler.
     */
    public synchronized ResponseHandler getResponseHandler() {
        if (mResponseHandler == null) {
            mResponseHandler = new ResponseHandler();
        }
        return mResponseHandler;
    }
}
