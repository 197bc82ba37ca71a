package com.qd.smreader.zone.personal.adapter;

import android.widget.BaseAdapter;

import com.qd.smreader.common.pullover.AvatarPullover;

/** A list adapter whose rows load images through a pullover, paused while the list flings. */
public abstract class SuperAdapter extends BaseAdapter {
    protected AvatarPullover mDrawablePullover;
    protected int scrollState;

    public void setDrawablePullover(AvatarPullover pullover) {
        mDrawablePullover = pullover;
    }

    public void setScrollState(int scrollState) {
        this.scrollState = scrollState;
    }
}
