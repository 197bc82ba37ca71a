/*
 * Shows the logged-in account's name, VIP level and balance from UserInfo.
 */
package com.elvedor.android.app;

import android.os.Bundle;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/** The home tab: the logged-in account, its VIP level and balance. */
public class i91PayPersonalCenterActivity extends BaseActivity {

    public static boolean mDataCleared = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_text_page);
        setTitle(getString(R.id.turn));
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume rather than once in onCreate, so a login or payment made on
        // another screen shows on return; the shared flag mDataCleared is reset each time.
        super.onResume();
        UserInfo user = UserInfo.getInstance();
        ((TextView) findViewById(R.id.i91pay_page_text)).setText(getString(R.string.i91pay_personal_txt,
                user.mUserName, user.mCurrentVipLevel, user.mAccountTotalMoney));
        mDataCleared = false;
    }
}
