/*
 * Pull-to-refresh header hook for the detail screen: each refresh calls the activity's loadDetail
 * again, and scroll changes are ignored.
 */
package com.qd.smreader.chat;

import com.qd.smreader.common.view.HeaderRefreshListener;

final class ChatMoreDetailRefreshListener
        implements HeaderRefreshListener {
    final ChatMoreDetailActivity activity;

    ChatMoreDetailRefreshListener(ChatMoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        activity.loadDetail();
    }

    @Override
    public final void onScrollChanged(int top) {
    }
}
