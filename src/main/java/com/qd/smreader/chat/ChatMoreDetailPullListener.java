/*
 * Receives the detail data pull. On success the data goes to onDetailLoaded, and on error
 * onDetailFailed runs. Both paths hide the waiting indicator first. The task id and request are
 * ignored.
 */
package com.qd.smreader.chat;

import com.qd.netprotocol.SuperByteNdData;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.PullRequest;

final class ChatMoreDetailPullListener implements DataPullListener {
    final ChatMoreDetailActivity activity;

    ChatMoreDetailPullListener(ChatMoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPulled(int taskId, Object data, PullRequest request) {
        // Any data type other than SuperByteNdData throws ClassCastException here.
        SuperByteNdData result = (SuperByteNdData) data;
        activity.hideWaiting();
        ChatMoreDetailActivity.onDetailLoaded(activity, result);
    }

    @Override
    public final void onError(int taskId, int error, PullRequest request) {
        activity.hideWaiting();
        ChatMoreDetailActivity.onDetailFailed(activity);
    }
}
