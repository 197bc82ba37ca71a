package com.qd.smreader.common;

import android.content.Intent;

import com.qd.smreader.ApplicationInit;

/** Tells the rest of the app that something happened: a broadcast whose action is the key, with the bundle as extras. */
public final class CallbackDispatcher {
    private static final CallbackDispatcher INSTANCE = new CallbackDispatcher();

    private CallbackDispatcher() {
    }

    public static CallbackDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(String key, android.os.Bundle data) {
        Intent intent = new Intent(key).setPackage(ApplicationInit.appContext.getPackageName());
        ApplicationInit.appContext.sendBroadcast(data == null ? intent : intent.putExtras(data));
    }
}
