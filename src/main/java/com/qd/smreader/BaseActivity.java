package com.qd.smreader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.qd.smreader.common.ActivityStack;

/** Base of the app's screens: registers itself in the activity stack and shows a waiting dialog. */
public class BaseActivity extends Activity {
    private ProgressDialog waitingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    protected void onDestroy() {
        hideWaiting();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }

    public ActivityType getActivityType() {
        return ActivityType.normal;
    }

    /** Shows a spinning dialog; cancelable lets the back key close it. */
    public void showWaiting(boolean cancelable, int type) {
        if (waitingDialog == null) {
            waitingDialog = new ProgressDialog(getParent() != null ? getParent() : this);
        }
        waitingDialog.setCancelable(cancelable);
        waitingDialog.show();
    }

    public void hideWaiting() {
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
    }
}
