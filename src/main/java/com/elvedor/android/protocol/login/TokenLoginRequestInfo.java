/*
 * Login by a saved token with action 110002, answered with the same account entity as password
 * login.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.RequestHeader;

public class TokenLoginRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(110002);
    public Object Content = new TokenLoginRequestContent();

    public static class TokenLoginRequestContent {
        public String mLoginToken;
    }
}
