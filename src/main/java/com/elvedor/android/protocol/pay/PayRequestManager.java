/*
 * Sends bill, income, pay and order requests through LoginRequestManager.send, so they share its
 * thread handling, JSON encoding and delivery to the ResponseHandler. Each request method chooses
 * the answer class and the handler kind. createOrder instead checks the caller's order money and,
 * when it is positive, opens the pay center screen with the order's details for a result.
 */
package com.elvedor.android.protocol.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elvedor.android.app.i91PayCenterActivity;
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
        // App bills use the RESPONSE kind rather than GET_BILL, though they decode into the same
        // list class.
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

    /**
     * A refused order arrives as BaseProtocalData (see send), so the CREATE_ORDER handler has to
     * check the answer's type.
     */
    public void requestCreateOrder(OrderCreateRequestInfo info, Context context) {
        LoginRequestManager.getInstance().send(info.RequestHeader.mActionID, info.Content,
                ProtocolData.PayEntity.class, ResponseHandler.CREATE_ORDER);
    }

    /**
     * Opens the pay center (request 9111) for the caller's order; 0 when the content names no order
     * with money to pay.
     */
    public int createOrder(RequestContent content, Activity activity, boolean fromLogin) {
        try {
            // For example "0.00" or "-1" returns 0; null throws NullPointerException and "abc"
            // throws NumberFormatException, and both are caught and return 0.
            if (Double.parseDouble(content.OrderMoney) <= 0) {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
        Intent intent = new Intent(activity, i91PayCenterActivity.class);
        intent.putExtra("payordernumber", content.CooperatorOrderSerial);
        intent.putExtra("paymoney", content.OrderMoney);
        intent.putExtra("paymerchandise", content.MerchandiseName);
        intent.putExtra("paymerchandiseid", content.MerchandiseID);
        // The outcome returns to the activity's onActivityResult under request code 9111;
        // returning 1 only means the screen was started.
        activity.startActivityForResult(intent, 9111);
        return 1;
    }
}
