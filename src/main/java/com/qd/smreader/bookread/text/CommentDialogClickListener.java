/*
 * Dialog click listener bound to a CommentActivity; clicking a button runs no code of its own.
 */
package com.qd.smreader.bookread.text;

import android.content.DialogInterface;

final class CommentDialogClickListener implements DialogInterface.OnClickListener {
    final CommentActivity activity;

    CommentDialogClickListener(CommentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
