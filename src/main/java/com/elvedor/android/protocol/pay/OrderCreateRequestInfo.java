/*
 * Order-creation request sent by PayRequestManager.requestCreateOrder; its answer decodes as
 * PayEntity, or as BaseProtocalData when result is false.
 */
package com.elvedor.android.protocol.pay;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.RequestHeader;

/** An order paid from the account's balance; PayPassword is 3DES-hex under LocalKey. */
public class OrderCreateRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(PayConst.ACTION_CREATE_ORDER);
    public Object Content = new OrderCreateContent();

    public static class OrderCreateContent {
        public int PayId;
        public int PayType;
        public long MerchandiseID;
        public String MerchandiseName;
        public String CooperatorOrderSerial;
        /**
         * The amount travels as a string, unlike SmallPayRequestContent's double.
         */
        public String OrderMoney;
        public String PayPassword;
        public String UserName;
        public long UserID;
    }
}
