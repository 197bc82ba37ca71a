package com.qd.smreader.chat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;

import com.qd.smreader.common.widget.dialog.ConfirmDialogBuilder;
import com.qd.smreaderlt.R;

/**
 * 聊天室长按监听
 */
final class ChatRoomLongClickListener implements OnItemLongClickListener {
    final ChatRoomListActivity activity;

    ChatRoomLongClickListener(ChatRoomListActivity activity) {
        this.activity = activity;
    }

    /**
     * The pressed row's holder is kept in activity.pressedHolder so the delete confirmation can
     * remove that room later. The method returns true in every case, consuming the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Object tag = view.getTag();
        if (tag != null && tag instanceof ChatRoomListViewHolder) {
            activity.pressedHolder = (ChatRoomListViewHolder) tag;
        }
        // If the tag is not a holder, the previously stored pressedHolder is used. Rooms marked
        // undeletable open no dialog.
        if (activity.pressedHolder == null || activity.pressedHolder.item == null
                || activity.pressedHolder.item.isUndeletable()) {
            return true;
        }
        String room = activity.pressedHolder.item.getRoomId();
        int type = activity.pressedHolder.item.getRoomType();
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(activity);
        builder.setTitle(R.string.hite_humoral);
        builder.setCancelable(true);
        // Room type 0 is treated as a group and gets the group delete message.
        boolean isGroup = (activity.pressedHolder.item.getRoomType() == 0);
        builder.setMessage(isGroup ? R.string.chat_list_delete_group : R.string.chat_list_delete);
        builder.setPositiveButton(R.string.common_btn_confirm, new DeleteConfirmListener(this, room, type));
        builder.setNegativeButton(R.string.cancel, new DeleteCancelListener(this));
        builder.show();
        return true;
    }
}
