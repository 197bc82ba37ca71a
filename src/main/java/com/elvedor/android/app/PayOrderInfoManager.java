/*
 * Lazily creates one shared manager holding one mutable order object; i91PayActivity overwrites
 * its fields for each order it shows.
 */
package com.elvedor.android.app;

/** Holds the order being paid. */
public class PayOrderInfoManager {

    private static PayOrderInfoManager sInstance;

    private i91PayOrderInfo mPayOrderInfo = new i91PayOrderInfo();

    public static synchronized PayOrderInfoManager getPayOrderInfoManager() {
        if (sInstance == null) {
            sInstance = new PayOrderInfoManager();
        }
        return sInstance;
    }

    public i91PayOrderInfo getPayOrderInfo() {
        return mPayOrderInfo;
    }
}
