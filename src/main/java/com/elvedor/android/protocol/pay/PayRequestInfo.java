/*
 * Request to pay an order, decoded as PayEntity when accepted; although Content is typed here,
 * toJson still sends its public fields by name.
 */
package com.elvedor.android.protocol.pay;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.RequestHeader;

public class PayRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(PayConst.ACTION_PAY);
    public PayRequestContent Content = new PayRequestContent();

    public static class PayRequestContent {
        public long UserID;
        public String UserName;
        public long MerchandiseID;
        public String MerchandiseName;
        public String CooperatorOrderSerial;
        public String OrderMoney;
        public String ReturnUrl;
        public String NotifyUrl;
        public String ExtInfo;
        /**
         * A long here, while LoginRequestContent holds its IP address as a String.
         */
        public long IPAddress;
        public String Remark;
    }
}
