package com.qd.smreader.chat;

import com.qd.smreader.chat.model.ChatMessage2;

/** Item内部事件监听供外部使用，解耦合 */
public interface ResendListener {
    /** 重发事件 */
    public void onResend(ChatMessageViewHolder holder, ChatMessage2 item);
}
