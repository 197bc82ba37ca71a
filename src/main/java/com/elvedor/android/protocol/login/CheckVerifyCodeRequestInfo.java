/*
 * Request for checking an SMS verify code; send serializes Content's public fields by name, so
 * MobilePhone and VerifyCode become the JSON keys.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.RequestHeader;

public class CheckVerifyCodeRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(PayConst.ACTION_CHECK_VERIFY_CODE);
    public Object Content = new CheckVerifyCodeContent();

    public static class CheckVerifyCodeContent {
        public String MobilePhone;
        public String VerifyCode;
    }
}
