package com.qd.smreader.zone;

import android.app.Activity;

import com.qd.smreader.common.ToastUtil;
import com.qd.smreaderlt.R;

/** Result of an nd-action run from the store: an action that could not run is told with a toast. */
public final class ActionResultListener {
    private final BookStoreActivity activity;

    ActionResultListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void onResult(String url, boolean done) {
        if (!done) {
            ToastUtil.show(R.string.action_unsupported);
        }
    }
}
