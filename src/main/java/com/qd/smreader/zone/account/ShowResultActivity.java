/*
 * Keeps no state of its own; everything it shows comes from the intent that started it.
 */
package com.qd.smreader.zone.account;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/** Shows a server's result text (extra "message") with a button that closes it. */
public class ShowResultActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, or the lookups below find nothing.
        setContentView(R.layout.layout_show_result);
        ((TextView) findViewById(R.id.result_message)).setText(getIntent().getStringExtra("message"));
        findViewById(R.id.btn_result_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing returns to the screen that launched it; no result is set for that
                // screen.
                finish();
            }
        });
    }
}
