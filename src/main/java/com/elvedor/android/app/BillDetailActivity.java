/*
 * Shows one bill, received as a serialized BillData, on a text page: serial, merchandise, app,
 * amount, start time and a status line picked by whether OrderStatus is zero.
 */
package com.elvedor.android.app;

import android.os.Bundle;
import android.widget.TextView;

import com.elvedor.android.protocol.bill.BillData;
import com.qd.smreaderlt.R;

/** Shows the bill of the extra "billData". */
public class BillDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_text_page);
        BillData bill = (BillData) getIntent().getSerializableExtra("billData");
        ((TextView) findViewById(R.id.i91pay_page_text)).setText(getString(R.string.i91pay_bill_detail_txt,
                bill.OrderSerial, bill.MerchandiseName, bill.AppName, bill.OrderMoney, bill.StartDateTime,
                getString(bill.OrderStatus != 0 ? R.id.bpush_media_list_return_btn : R.id.bpush_media_none_layout)));
        // Must follow setContentView: BaseActivity looks the title view up in the layout and skips
        // the text if the layout is not yet inflated.
        setTitle(getString(R.string.i91pay_bill_detail_title));
        showBackBtn();
    }
}
