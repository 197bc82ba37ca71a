/*
 * Result screen shown after an SMS recharge. Its button simply closes the screen. Because
 * mNeedQuitWhenFinish is set in onCreate, the back key returns RESULT_OK with needQuitOrNot set to
 * true, so the caller can close as well.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.elvedor.android.util.MResource;

public class SmsRechargeResultActivity extends BaseActivity {

	Button 						mRechargeButton;
	boolean							mSuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "i91pay_sms_recharge_result"));
		// With this set, the back key takes the quit branch in onKeyDown.
		mNeedQuitWhenFinish = true;
		initView();
		initEvent();
	}

	private void initView() {
		mRechargeButton = (Button)findViewById(MResource.getIdByName(getApplication(), "id", "recharge"));
		showBackBtn();
	}

	private void initEvent() {
		mRechargeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// No result is set here, so the caller gets the default result, RESULT_CANCELED,
				// and no needQuitOrNot extra.
				finish();
			}
		});
	}	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// Returning true consumes the back key after the quit result has been set.
		if (keyCode == KeyEvent.KEYCODE_BACK && mNeedQuitWhenFinish) {
			Intent intent = new Intent();
			intent.putExtra("needQuitOrNot", true);
			setResult(RESULT_OK, intent);
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}
}
