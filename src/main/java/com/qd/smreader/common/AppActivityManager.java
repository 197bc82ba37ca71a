package com.qd.smreader.common;

import com.qd.smreader.BaseActivity;

/** The open activities, as ActivityStack keeps them: both names look in the one registry. */
public final class AppActivityManager {
    private static final AppActivityManager INSTANCE = new AppActivityManager();

    public static AppActivityManager getInstance() {
        return INSTANCE;
    }

    public BaseActivity findActivity(ActivityFilter filter) {
        return ActivityStack.getInstance().findActivity(filter);
    }
}
