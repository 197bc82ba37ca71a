package com.elvedor.android.protocol;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The pay server's answers, filled field by field from its JSON. */
public class ProtocolData {

    public static class BaseProtocalData {
        public boolean result;
        public String errorMsg;
    }

    /** The account of a login or token login. */
    public static class UserAccountEntity extends BaseProtocalData {
        public long UserID;
        public String LoginToken;
        public int CurrentVipLevel;
        public double AccountTotalMoney;
        public int AvoidPasswordStatus;
        public double AvoidPasswordMoney;
        public int PayPasswordStatus;
        public int OpenAccountStatus;
    }

    /** A created order; errorMsg carries the message of the success screen. */
    public static class PayEntity extends BaseProtocalData {
    }

    /** One bill row. */
    public static class OrderEntity implements Serializable {
        public String OrderSerial;
        public double OrderMoney;
        public String AppName;
        public long ApplicationID;
        public String StartDateTime;
        public int OrderStatus;
        public String MerchandiseName;
    }

    /** One page of a month's bills, with the month's row count and totals. */
    public static class OrderEntityList {
        public long RecordCount;
        public String OrdersDate;
        public List<OrderEntity> Orders = new ArrayList<OrderEntity>();
        public double TotalOutMoney;
        public double TotalInMoney;
    }
}
