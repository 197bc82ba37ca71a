package com.qd.smreader.chat;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.qd.smreader.chat.socket.ChatSocket;

/** 删除确认监听 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    /** 所属上级 */
    final ChatRoomLongClickListener parent;
    /** 删除的房间号 */
    private final String roomId;
    /** 房间类型 */
    private final int roomType;

    /**
     * 构造函数
     * @param parent parent
     * @param room room
     * @param type type
     */
    DeleteConfirmListener(ChatRoomLongClickListener parent, String room, int type) {
        this.parent = parent;
        this.roomId = room;
        this.roomType = type;
    }
    
    /**
     * The room is removed locally before the delete request goes out, so the list updates at once.
     * The item comes from pressedHolder at click time, while room id and type were taken when the
     * dialog was built.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (parent.activity.chatRooms != null && parent.activity.adapter != null) {
            parent.activity.chatRooms.remove(parent.activity.pressedHolder.item);
            parent.activity.adapter.notifyDataSetChanged();
        }
        // 发送删除请求
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> ChatSocket.getInstance().sendRequest(roomId, roomType));
    }
}
