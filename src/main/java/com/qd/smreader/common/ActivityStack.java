/*
 * One shared list of activities, guarded by the instance lock: add appends, remove drops the first
 * equal entry, and findActivity walks from the last added back to the first.
 */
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

    /** The newest open activity the filter accepts, or null. */
    public synchronized BaseActivity findActivity(ActivityFilter filter) {
        // Going backwards makes the newest match win: with A, B and C added and a filter that
        // accepts A and C, C is returned.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (filter.accept(activities.get(i))) {
                return activities.get(i);
            }
        }
        return null;
    }
}
