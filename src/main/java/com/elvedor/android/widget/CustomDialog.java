package com.elvedor.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

/** A dialog without a title showing the given view. */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context, View content) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content);
    }
}
