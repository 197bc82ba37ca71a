/*
 * Reports a failed open in the viewer: codes -1, -2 and -3 show a long toast for unzip, EPUB and
 * CHM failures respectively.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.qd.smreaderlt.R;

final class ViewerMessageHandler extends Handler {
    final ViewerActivity activity;

    ViewerMessageHandler(ViewerActivity viewerActivity) {
        activity = viewerActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case -1:
            Toast.makeText(activity, R.string.unzip_fail, Toast.LENGTH_LONG).show();
            break;
        case -2:
            Toast.makeText(activity, R.string.epub_parser_fail, Toast.LENGTH_LONG).show();
            break;
        case -3:
            Toast.makeText(activity, R.string.chm_parser_fail, Toast.LENGTH_LONG).show();
            break;
        }

        // Runs for every message, so any other code also hides the waiting indicator and closes
        // the activity, just without a toast.
        activity.hideWaiting();
        activity.finish();
    }
}
