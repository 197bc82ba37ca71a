package com.qd.smreader.chat;

import android.view.View;
import android.widget.TextView;

import com.qd.smreader.chat.model.ChatRoom;
import com.qd.smreader.zone.personal.adapter.ViewHolder;

/** 聊天室列表的ViewHolder */
public final class ChatRoomListViewHolder extends ViewHolder {
    /** 分割线 */
    public View divider;
    /** 房间名 */
    public TextView nameText;
    /** 时间戳 */
    public TextView timeText;
    /** 房间描述或最后一条信息 */
    public TextView contentText;
    /** 未读消息标识 */
    public View unreadBadge;
    /** 房间信息 */
    public ChatRoom item;
}
