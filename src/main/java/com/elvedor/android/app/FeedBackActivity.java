/*
 * Posts the caller's bytes to the caller's URL and shows the server's text, or the response error
 * with code -1 if the post throws.
 */
package com.elvedor.android.app;

import android.os.Bundle;
import android.widget.TextView;

import com.elvedor.android.protocol.login.LoginRequestManager;
import com.qd.smreaderlt.R;

/** Posts the extra "postData" to the extra "url" and shows the answer. */
public class FeedBackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_text_page);
        setTitle(getString(R.string.i91pay_feedback_title));
        showBackBtn();
        final TextView answerView = (TextView) findViewById(R.id.i91pay_page_text);
        final String url = getIntent().getStringExtra("url");
        final byte[] postData = getIntent().getByteArrayExtra("postData");
        // The post blocks, so it runs on a worker thread; Android forbids network calls on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                String answer;
                try {
                    answer = LoginRequestManager.httpPost(url, postData);
                } catch (Exception e) {
                    answer = getString(R.string.i91pay_response_error, -1);
                }
                final String text = answer;
                // The view may only be touched on the UI thread, hence the hop back.
                runOnUiThread(new Runnable() {
                    public void run() {
                        answerView.setText(text);
                    }
                });
            }
        }).start();
    }
}
