package com.qd.smreader.common;

import com.qd.smreader.BaseActivity;

/** Picks open activities, for ActivityStack.findActivity. */
public interface ActivityFilter {
    boolean accept(BaseActivity activity);
}
