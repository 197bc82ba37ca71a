package com.elvedor.android.app;

import android.os.Bundle;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/**
 * Stand-in for the recharge center: recharging goes through outside payment channels, which this
 * build has none of. It shows the account (extra payordernumber) and what would be recharged.
 */
public class i91PayRechargeCenterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_text_page);
        ((TextView) findViewById(R.id.i91pay_page_text)).setText(getString(R.string.i91pay_recharge_txt,
                getIntent().getStringExtra("payordernumber"), getIntent().getStringExtra("paymerchandise")));
        setTitle(getString(R.string.i91pay_recharge_title));
        showBackBtn();
    }
}
