package com.elvedor.android.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvedor.android.util.ContextUtil;
import com.elvedor.android.util.ToastHelper;
import com.qd.smreaderlt.R;

/**
 * The SDK's screens: a top bar (layout i91pay_topbar, included by each screen) with the title and a
 * back button, a wait cursor, and the error toast of a response code.
 */
public class BaseActivity extends Activity {

    protected boolean mNeedQuitWhenFinish = false;

    protected TextView mTitleTextView;

    private ProgressDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ContextUtil.setContext(this);
    }

    /** A tab's screen hands Back on to the activity that holds its tabs. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && getParent() != null) {
            return getParent().onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        TextView titleView = getTitleTextView();
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    protected TextView getTitleTextView() {
        mTitleTextView = (TextView) findViewById(R.id.title_textview);
        return mTitleTextView;
    }

    protected void showBackBtn() {
        View back = findViewById(R.id.i91pay_back_btn);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }

    protected void showWaitCursor(int titleResId, int msgResId) {
        showWaitCursor(titleResId == 0 ? null : getString(titleResId), getString(msgResId));
    }

    protected void showWaitCursor(String title, String msg) {
        hideWaitCursor();
        mWaitDialog = ProgressDialog.show(this, title, msg, true, true);
    }

    protected void hideWaitCursor() {
        if (mWaitDialog != null) {
            mWaitDialog.dismiss();
            mWaitDialog = null;
        }
    }

    protected void showLoading() {
        showWaitCursor(null, getString(R.string.i91pay_wait_for_request_data));
    }

    protected void hideLoading() {
        hideWaitCursor();
    }

    /** Shows the error of a response code (an HTTP status, or -1 when the server gave no answer). */
    protected void showResponseInfo(int code) {
        ToastHelper.shortDefaultToast(getString(R.string.i91pay_response_error, code));
    }

    protected void gotoWebViewActivity(String url, String title) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }
}
