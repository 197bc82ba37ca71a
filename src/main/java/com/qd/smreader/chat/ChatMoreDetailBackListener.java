/*
 * Click handler for the detail screen's back control that just finishes the ChatMoreDetailActivity
 * it was created with.
 */
package com.qd.smreader.chat;

import android.view.View;

final class ChatMoreDetailBackListener implements View.OnClickListener {
    final ChatMoreDetailActivity activity;

    ChatMoreDetailBackListener(ChatMoreDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
