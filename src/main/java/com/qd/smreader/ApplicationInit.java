package com.qd.smreader;

import android.app.Application;
import android.content.Context;

import com.qd.smreaderlt.R;

/** The application: keeps the context and the server address that the code reads statically. */
public class ApplicationInit extends Application {

    public static Context appContext;

    public static String baseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        baseUrl = getString(R.string.setting_base_url);
    }
}
