/*
 * Request for an SMS verify code sent to a phone; toJson keys the JSON by field name, so the
 * number goes out under mMobilePhone.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.RequestHeader;

public class GetCerifyCodeRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(PayConst.ACTION_GET_VERIFY_CODE);
    public Object Content = new GetCerifyCodeContent();

    public static class GetCerifyCodeContent {
        public String mMobilePhone;
    }
}
