package com.qd.smreader.chat;

import android.content.DialogInterface;

/**
 * 删除取消监听
 */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    /** parent */
    final ChatRoomLongClickListener parent;
    /**
     * 构造函数
     * @param parent parent
     */
    DeleteCancelListener(ChatRoomLongClickListener parent) {
        this.parent = parent;
    }
    
    /**
     * Cancelling only closes the dialog; pressedHolder is left as it was.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
