package com.elvedor.android.protocol.pay;

import java.io.Serializable;

/** What the calling app hands the SDK: its merchant, a login token, and the order to pay. */
public class RequestContent implements Serializable {
    public long MerchantID;
    public String LoginToken;
    public String CooperatorOrderSerial;
    public long MerchandiseID;
    public String MerchandiseName;
    public String OrderMoney;
}
