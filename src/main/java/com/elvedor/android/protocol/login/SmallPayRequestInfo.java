/*
 * Request that turns on small payments for a user; toJson sends all four fields, and the
 * primitives mAvoidPassword and mMoney always appear, even when 0.
 */
package com.elvedor.android.protocol.login;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.RequestHeader;

public class SmallPayRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(PayConst.ACTION_SMALL_PAY_ON);
    public Object Content = new SmallPayRequestContent();

    public static class SmallPayRequestContent {
        public String mUserID;
        public int mAvoidPassword;
        public double mMoney;
        public String mPayPassword;
    }
}
