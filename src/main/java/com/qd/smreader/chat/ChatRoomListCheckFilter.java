/*
 * ActivityFilter that accepts only ChatRoomListActivity instances; null or any other activity type
 * returns false, because instanceof already fails on null.
 */
package com.qd.smreader.chat;

import com.qd.smreader.BaseActivity;
import com.qd.smreader.common.ActivityFilter;

final class ChatRoomListCheckFilter implements ActivityFilter {
    final ChatRoomActivity activity;

    ChatRoomListCheckFilter(ChatRoomActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean accept(BaseActivity ac) {
        if (ac != null && ac instanceof ChatRoomListActivity) {
            return (true);
        }

        return (false);
    }
}
