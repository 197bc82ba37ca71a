/*
 * Handles a button in the comment dialog: it dismisses the dialog, hides the soft keyboard for the
 * activity's comment input, and then posts message 2 to the activity's handler after 200 ms.
 */
package com.qd.smreader.bookread.text;

import android.content.DialogInterface;

import com.qd.smreader.util.CacheStore;

final class CommentDialogListener implements DialogInterface.OnClickListener
{
    final CommentActivity activity;

    CommentDialogListener(final CommentActivity activityz)
    {
        activity = activityz;
    }

    @Override
    public final void onClick(final DialogInterface paramDialogInterface, final int paramInt)
    {
        paramDialogInterface.dismiss();
        CacheStore.hideKeyboard(activity.commentInput);
        activity.handler.sendEmptyMessageDelayed(2, 200);
    }
}
