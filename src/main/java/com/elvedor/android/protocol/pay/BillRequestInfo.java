package com.elvedor.android.protocol.pay;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.RequestHeader;

/** One page of a month's bills: Date is the month's first day, "yyyy-MM-01 00:00:00". */
public class BillRequestInfo {
    public RequestHeader RequestHeader = new RequestHeader(PayConst.ACTION_BILL);
    public BillRequestContent Content = new BillRequestContent();

    public static class BillRequestContent {

        public String Date;
        public int PageSize;
        public int PageIndex;
        public long UserID;
    }
}
