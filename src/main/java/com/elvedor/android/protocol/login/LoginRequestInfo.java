/*
 * Login request with action 110001; the three content fields are sent as JSON keys spelled exactly
 * like the fields.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.RequestHeader;

public class LoginRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(110001);
    public Object Content = new LoginRequestContent();

    public static class LoginRequestContent {
        public String mUserName;
        public String mPassword;
        public String mIPAddress;
    }
}
