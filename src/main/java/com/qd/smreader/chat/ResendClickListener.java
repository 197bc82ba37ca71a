/*
 * Click handler for a failed message's resend button. It forwards the holder and message that were
 * captured when the row was bound to the adapter's ResendListener.
 */
package com.qd.smreader.chat;

import android.view.View;
import android.view.View.OnClickListener;

import com.qd.smreader.chat.model.ChatMessage2;

/**
 * 聊天室重发消息监听
 */
final class ResendClickListener implements OnClickListener {
    /** 所属父容器 */
    final ChatMessageAdapter adapter;
    /** 数据项 */
    private final ChatMessage2 item;
    /** 数据持有视图 */
    private final ChatMessageViewHolder holder;

    /**
     * 构造函数
     * @param adapter adapter
     * @param holder holder  
     * @param item item
     */
    ResendClickListener(ChatMessageAdapter adapter, ChatMessageViewHolder holder, ChatMessage2 item) {
        this.adapter = adapter;
        this.holder = holder;
        this.item = item;
    }
    
    @Override
    public void onClick(View v) {
        // The listener is looked up at click time, so with no listener set the click does nothing.
        if (adapter.itemActionListener != null) {
            adapter.itemActionListener.onResend(holder, item);
        }

    }

}
