/*
 * Registration request by phone, carrying the number, password and SMS verify code, each sent as a
 * JSON key spelled like its field.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.RequestHeader;

public class MobilePhoneRegisterRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(PayConst.ACTION_PHONE_REGISTER);
    public Object Content = new MobilePhoneRegisterRequestContent();

    public static class MobilePhoneRegisterRequestContent {
        public String mMobilePhone;
        public String mPassword;
        public String mVerifyCode;
    }
}
