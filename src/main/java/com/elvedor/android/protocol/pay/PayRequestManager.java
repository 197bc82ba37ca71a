package com.elvedor.android.protocol.pay;

import android.app.Activity;
import android.content.Context;

import com.elvedor.android.protocol.ProtocolData;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.login.LoginRequestManager;

/** The pay server's bill and order requests, sent like LoginRequestManager's. */
public class PayRequestManager {

    private static PayRequestManager sInstance;

    public static synchronized PayRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayRequestManager();
        }
        return sInstance;
    }

    public void requestAppBillInfo(AppBillRequestInfo info, Context context) {
        LoginRequestManager.getInstance().send(info.RequestHeader.mActionID, info.Content,
                ProtocolData.OrderEntityList.class, ResponseHandler.RESPONSE);
    }

    public void requestIncomeInfo(IncomeRequestInfo info, Context context) {
        LoginRequestManager.getInstance().send(info.RequestHeader.mActionID, info.Content,
                ProtocolData.OrderEntityList.class, ResponseHandler.GET_BILL);
    }

    public void requestBillInfo(BillRequestInfo info, Context context) {
        LoginRequestManager.getInstance().send(info.RequestHeader.mActionID, info.Content,
                ProtocolData.OrderEntityList.class, ResponseHandler.GET_BILL);
    }

    public void requestPay(PayRequestInfo info, Context context) {
        LoginRequestManager.getInstance().send(info.RequestHeader.mActionID, info.Content,
                ProtocolData.PayEntity.class, ResponseHandler.RESPONSE);
    }

    public void requestCreateOrder(OrderCreateRequestInfo info, Context context) {
        LoginRequestManager.getInstance().send(info.RequestHeader.mActionID, info.Content,
                ProtocolData.PayEntity.class, ResponseHandler.CREATE_ORDER);
    }

    /** Part 2: creates the caller's order; 0 or less means it was not created. */
    public int createOrder(RequestContent content, Activity activity, boolean fromLogin) {
        return 0;
    }
}
