/*
 * Fills the shared order from the launching intent and the logged-in user, shows its merchandise
 * and amount, and on the balance button starts the no-password pay screen for a result. When that
 * screen returns needQuitOrNot true, its data is passed back to this screen's caller and the pay
 * center closes.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/**
 * The pay center for one order (extras payordernumber, paymoney, paymerchandise, paymerchandiseid):
 * holds it as the order being paid and pays it from the balance (i91PayCenterNopwdPayActivity).
 */
public class i91PayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_pay_center);
        final Intent intent = getIntent();
        i91PayOrderInfo order = PayOrderInfoManager.getPayOrderInfoManager().getPayOrderInfo();
        order.CooperatorOrderSerial = intent.getStringExtra("payordernumber");
        order.MerchandiseName = intent.getStringExtra("paymerchandise");
        order.MerchandiseID = intent.getLongExtra("paymerchandiseid", 0);
        order.UserName = UserInfo.getInstance().mUserName;
        // An empty user id, as before any login, becomes 0; after a login it holds String.valueOf
        // of a long, so it parses.
        order.UserID = TextUtils.isEmpty(UserInfo.getInstance().mUserID) ? 0 : Long.parseLong(UserInfo.getInstance().mUserID);
        ((TextView) findViewById(R.id.i91pay_page_text)).setText(getString(R.string.i91pay_order_txt,
                order.MerchandiseName, intent.getStringExtra("paymoney")));
        findViewById(R.id.i91pay_pay_balance_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Request code 9112 is not checked on return; the result is judged only by its
                // needQuitOrNot extra.
                startActivityForResult(new Intent(i91PayActivity.this, i91PayCenterNopwdPayActivity.class)
                        .putExtra("paymoney", intent.getStringExtra("paymoney")), 9112);
            }
        });
        setTitle(getString(R.string.i91pay_home_title));
        showBackBtn();
    }

    protected void hideTopbar() {
        findViewById(R.id.i91pay_topbar).setVisibility(View.GONE);
    }

    /** A paid order ("needQuitOrNot") closes the pay center too. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result without data, or with needQuitOrNot false or absent, keeps the pay center
        // open.
        if (data != null && data.getBooleanExtra("needQuitOrNot", false)) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
