/*
 * Request to check a mobile number: the header carries action 110003, and Content holds the
 * number, typed Object so callers cast.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.RequestHeader;

public class CheckMobilePhoneValidRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(110003);
    public Object Content = new CheckMobilePhoneValidContent();

    public static class CheckMobilePhoneValidContent {
        public String mMobilePhone;
    }
}
