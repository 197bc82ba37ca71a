package com.elvedor.android.util;

import android.content.Context;

import com.elvedor.android.protocol.base.PayConst;
import com.qd.smreaderlt.R;

/** The SDK's current context; the first one set also reads the pay server setting. */
public class ContextUtil {

    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
        if (PayConst.URL_SERVER == null) {
            PayConst.URL_SERVER = context.getString(R.string.setting_pay_server_url);
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
