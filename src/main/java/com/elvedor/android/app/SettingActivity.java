/*
 * Settings screen whose rows check for updates, open a version page in a web view, dial a service
 * number, open a feedback page and log the user out. All rows share one click listener that
 * dispatches by view ID. The service number shown is fixed text, and dialing reads it back from
 * the TextView. A public static flag lets the screen rebuild its views the next time it resumes.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.UpgradeManager;
import com.elvedor.android.util.Utils;
import com.qd.smreaderlt.R;

public class SettingActivity extends BaseActivity {

	private TextView mServicePhoneTextView;

	/**
	 * Because it is static and public it can be set outside this instance; when it is true at
	 * onResume, initView runs once more and the flag goes back to false.
	 */
	public static boolean mDataCleared = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.i91pay_rechargecard_recharge_step1);
		initView();
		// Cleared after the first build so that a leftover true does not trigger a second rebuild
		// on the first onResume.
		mDataCleared = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mDataCleared) {
			initView();
			mDataCleared = false;
		}
	}

	/**
	 * Running this again is harmless: each setOnClickListener call replaces the earlier listener,
	 * and the phone text is set once more.
	 */
	private void initView() {
		mServicePhoneTextView = (TextView) findViewById(R.string.operate_delete_fail);
		setTitle(getString(R.id.speek_title));
		initEvent();
		updateServicePhone();
	}

	private void initEvent() {
		findViewById(R.string.operate_move_fail).setOnClickListener(
				onClickListener);
		findViewById(R.string.operate_move_read_only).setOnClickListener(
				onClickListener);
		findViewById(R.string.operate_fail).setOnClickListener(onClickListener);
		findViewById(R.string.operate_rename_fail).setOnClickListener(
				onClickListener);
		findViewById(R.string.operate_delete_read_only).setOnClickListener(
				onClickListener);
		findViewById(R.string.book_note_old).setOnClickListener(onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// A registered view with no matching case, such as operate_move_fail, does nothing
			// when clicked.
			switch (view.getId()) {
			case R.string.operate_fail:
				checkUpdate();
				break;
			case R.string.operate_rename_fail:
				showVersionInfo();
				break;
			case R.string.operate_move_read_only:
				callServicePhone();
				break;
			case R.string.operate_delete_read_only:
				feedBack();
				break;
			case R.string.book_note_old:
				quitSafely();
				break;
			}
		}
	};

	private void updateServicePhone() {
		// callServicePhone dials whatever this TextView holds, so this text is the number that is
		// dialed.
		mServicePhoneTextView.setText("000-00000000");
	}

	final void checkUpdate() {
		// The toast appears only when checkUpdateInfo returns false.
		if (!UpgradeManager.getInstance().checkUpdateInfo()) {
			ToastHelper.shortDefaultToast(R.id.bookshelf_item_container);
		}
	}

	final void showVersionInfo() {
		String url = "http://payapi.example/StoreMobile/Package/Imprint/91pay.html";
		String title = getString(R.id.buttonPanel);
		gotoWebViewActivity(url, title);
	}

	final void feedBack() {
		String url = PayConst.URL_SERVER + "/FeedBack";
		// The POST body is the single form field "LoginToken=<token>"; if the token is null, Java
		// concatenation produces "LoginToken=null". getBytes() uses the platform default charset.
		String data = "LoginToken=" + UserInfo.getInstance().mLoginToken;
		Intent intent = new Intent(this, FeedBackActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("postData", data.getBytes());
		startActivity(intent);
	}

	final void quitSafely() {
		// 退出登录
		final String userName = Utils.getStringValue("userName");
		Utils.setHasLogined(this, false);
		Utils.setStringValue("userName", userName);
		Utils.setStringValue("password", "");
		ToastHelper.shortDefaultToast(R.id.bookshelf_item_bookcover);
		final Intent intent = new Intent(this, Pay91LoginActivity.class);
		// The login screen is started from MainActivity.instance with request code 9100, so its
		// result goes to MainActivity and not to this screen, and this screen is not finished.
		MainActivity.instance.startActivityForResult(intent, 9100);
	}

	final void callServicePhone() {
		String servicePhone = mServicePhoneTextView.getText().toString();
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ servicePhone));
		startActivity(intent);
	}

	private static void terminateProcess() {
		// Ends the app's own process at once, with no normal activity teardown.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
