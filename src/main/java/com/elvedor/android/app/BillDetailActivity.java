package com.elvedor.android.app;

import android.os.Bundle;

import com.qd.smreaderlt.R;

/** Part 2. */
public class BillDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_topbar);
    }

}
