/*
 * Request to check a password: the header carries action 110005, and Content holds the password,
 * typed Object so callers cast.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.RequestHeader;

public class CheckPasswordValidRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(110005);
    public Object Content = new CheckPasswordValidContent();

    public static class CheckPasswordValidContent {
        public String mPassword;
    }
}
