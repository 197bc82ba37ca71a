/*
 * Carries one bill between screens as a Serializable intent extra, such as billData read by
 * BillDetailActivity.
 */
package com.elvedor.android.protocol.bill;

import com.elvedor.android.protocol.ProtocolData.OrderEntity;

import java.io.Serializable;

/** One bill row handed between the bill screens. */
public class BillData implements Serializable {
    public String OrderSerial;
    public double OrderMoney;
    public String AppName;
    public long AppID;
    public String StartDateTime;
    public int OrderStatus;
    public String MerchandiseName;

    /**
     * Copies every field of a server bill row, with ApplicationID landing in AppID; the row itself
     * is not kept, so later changes to it do not reach this copy.
     */
    public void copy(OrderEntity entity) {
        OrderSerial = entity.OrderSerial;
        OrderMoney = entity.OrderMoney;
        AppName = entity.AppName;
        AppID = entity.ApplicationID;
        StartDateTime = entity.StartDateTime;
        OrderStatus = entity.OrderStatus;
        MerchandiseName = entity.MerchandiseName;
    }
}
