package com.qd.smreader.zone.account;

import android.app.Activity;

/**
 * Stand-in for the reader's own sign-in: there is no account service here, so a sign-in request
 * goes straight on to the caller's next step, the phone-number screen, where the reader signs in
 * (InputPhoneNumberActivity).
 */
public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void requestLogin(Activity activity, LoginCallback callback) {
        callback.logined();
    }
}
