/*
 * Opens the tapped chat room. It clears the room's unread state, hides its badge, and starts
 * ChatRoomActivity with the room id, type and name as the extras "room_id", "room_type" and
 * "room_name".
 */
package com.qd.smreader.chat;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

/**
 * 聊天室列表的Item点击事件监听
 */
final class ChatRoomItemClickListener implements OnItemClickListener {
    /** activity */
    final ChatRoomListActivity activity;

    /**
     * 构造函数
     * @param parent parent
     */
    ChatRoomItemClickListener(ChatRoomListActivity parent) {
        this.activity = parent;
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        // Rows whose tag is not a ChatRoomListViewHolder, or whose holder has no room, are
        // ignored.
        if (tag != null && tag instanceof ChatRoomListViewHolder) {
            ChatRoomListViewHolder holder = (ChatRoomListViewHolder) tag;
            if ((holder != null) && (holder.item != null)) {
                holder.item.clearUnread();
                // The badge is hidden at once instead of waiting for a rebind. INVISIBLE matches
                // the adapter and keeps the badge's layout space.
                holder.unreadBadge.setVisibility(View.INVISIBLE);
                Intent it = new Intent(activity, ChatRoomActivity.class);
                it.putExtra("room_id", holder.item.getRoomId());
                it.putExtra("room_type", holder.item.getRoomType());
                it.putExtra("room_name", holder.item.getRoomName());
                activity.startActivity(it);
            }
        }
    }
}
