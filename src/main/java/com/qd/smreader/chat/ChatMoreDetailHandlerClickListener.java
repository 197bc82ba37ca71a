/*
 * Click handler that posts an empty what-0 message to the detail activity's handler; the click is
 * dropped while that handler is null.
 */
package com.qd.smreader.chat;

import android.view.View;

final class ChatMoreDetailHandlerClickListener implements View.OnClickListener {
    final ChatMoreDetailActivity activity;

    ChatMoreDetailHandlerClickListener(ChatMoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.handler != null) {
            activity.handler.sendEmptyMessage(0);
        }
    }
}
