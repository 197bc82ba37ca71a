package com.elvedor.android.app;

/** The caller's order being paid. */
public class i91PayOrderInfo {
    public long MerchandiseID;
    public String MerchandiseName;
    public String CooperatorOrderSerial;
    public String UserName;
    public long UserID;
}
