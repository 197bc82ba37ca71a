/*
 * Lets the user pick which bill list to see and returns the pick to the caller as the result extra
 * billType.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qd.smreaderlt.R;

/** Chooses the bill list: returns "billType" 0 (outlay) or 1 (income). */
public class BillTypeChooseActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_bill_type);
        int[] buttons = {R.id.i91pay_bill_outlay_btn, R.id.i91pay_bill_income_btn};
        // The button's index is its bill type, so outlay is 0 and income is 1; the incoming
        // billType, default 0, marks the current one as selected.
        for (int type = 0; type < buttons.length; type++) {
            // A final copy of the index, for the click listener to capture.
            final int billType = type;
            View button = findViewById(buttons[type]);
            button.setSelected(getIntent().getIntExtra("billType", 0) == type);
            button.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setResult(RESULT_OK, new Intent().putExtra("billType", billType));
                    finish();
                }
            });
        }
        showBackBtn();
    }
}
