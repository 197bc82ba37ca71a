package com.qd.smreader.common;

import com.qd.smreader.BaseActivity;

import java.util.ArrayList;

/** The open BaseActivity screens, oldest first. */
public final class ActivityStack {
    private static final ActivityStack INSTANCE = new ActivityStack();
    private final ArrayList<BaseActivity> activities = new ArrayList<BaseActivity>();

    public static ActivityStack getInstance() {
        return INSTANCE;
    }

    public synchronized void add(BaseActivity activity) {
        activities.add(activity);
    }

    public synchronized void remove(BaseActivity activity) {
        activities.remove(activity);
    }
}
