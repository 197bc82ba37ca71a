/*
 * Closes the chat room list screen when the bound view is clicked, by finishing the activity
 * passed in at construction.
 */
package com.qd.smreader.chat;

import android.view.View;
import android.view.View.OnClickListener;

/**
 * 聊天室返回键监听
 */
final class BackClickListener implements OnClickListener {
    /** activity */
    final ChatRoomListActivity activity;

    /**
     * 构造函数
     * @param activity activity
     */
    BackClickListener(ChatRoomListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
