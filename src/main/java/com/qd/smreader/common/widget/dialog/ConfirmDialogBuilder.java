package com.qd.smreader.common.widget.dialog;

import android.app.AlertDialog;
import android.content.Context;

/** The app's confirm dialog: a plain alert dialog. */
public class ConfirmDialogBuilder extends AlertDialog.Builder {
    public ConfirmDialogBuilder(Context context) {
        super(context);
    }
}
