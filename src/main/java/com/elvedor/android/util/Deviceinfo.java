package com.elvedor.android.util;

import android.content.Context;
import android.provider.Settings;

/** The device's id, sent in place of the phone's IMEI (which needs a privileged permission). */
public class Deviceinfo {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static String getPhoneIMEI() {
        Context context = sContext != null ? sContext : ContextUtil.getContext();
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
