package com.qd.smreader.home;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The launcher: an activity group that hosts the app's parts. */
public class ShuCheng extends ActivityGroup {

    public static ShuCheng instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(new FrameLayout(this));
    }

}
