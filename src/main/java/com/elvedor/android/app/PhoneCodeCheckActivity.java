/*
 * Reads account options from the launching Intent, shows a hint built from the user name, and
 * routes the next-step button by the isModifyPwd flag. Without that flag, next step opens
 * SetNewPwdActivity for a result, passing the user name; with it, a long toast is shown and the
 * screen closes.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.qd.smreaderlt.R;

public class PhoneCodeCheckActivity extends BaseActivity {
	
	Button mButton;
	EditText mCodeEditText;
	TextView mHintTextView;
		
	private int mPwdType = 0;
	private boolean mModifyPwd = false;
	private String mTitle = "";
	private String mUserName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i91pay_account_basic_info);

		// Extras are read before initView because the hint text and the button label depend on
		// mUserName and mModifyPwd.
		mPwdType = getIntent().getIntExtra("pwdType", 0);
		mTitle = getIntent().getStringExtra("title");
		mModifyPwd = getIntent().getBooleanExtra("isModifyPwd", false);
		mUserName = getIntent().getStringExtra("userName");

		initView();
		initEvent();
	}

	private void initView() {
		mButton = (Button) this.findViewById(R.string.can_not_open_ndb);
		mCodeEditText = (EditText) this.findViewById(R.string.no_hint);
		mHintTextView = (TextView) this.findViewById(R.string.reinstall);
		// If the userName extra is absent, mUserName is null and String.format inserts the text
		// "null".
		mHintTextView.setText(String.format(getString(R.id.btn_mark), mUserName));
		updateButton();
		// A missing or empty title keeps the default title.
		if (mTitle != null && mTitle.length() > 0) {
			this.setTitle(mTitle);
		}
		this.showBackBtn();
	}

	private void initEvent() {
		this.findViewById(R.string.date_format).setOnClickListener(onClickListener);
		this.findViewById(R.string.can_not_open_ndb).setOnClickListener(onClickListener);
	}

	/**
	 * One listener serves both clickable views and dispatches on view id; other ids do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.string.date_format: // 重新获取
				repost();
				break;

			case R.string.can_not_open_ndb: // 下一步
				nextStep();
				break;

			default:
				break;
			}

		}
	};

	private void repost() {

	}

	final void nextStep() {
		if (!mModifyPwd) {
			Intent intent = new Intent(this, SetNewPwdActivity.class);
			intent.putExtra("userName", mUserName);
			startActivityForResult(intent, 9106);
		} else {
			Toast toast = Toast.makeText(this, getString(R.id.BM_Summary),
					Toast.LENGTH_LONG);
			toast.show();
			// 修改密码
			finish();
		}
	}

	/**
	 * Picks the label from the same flag nextStep tests, so the text matches the action taken.
	 */
	private void updateButton() {
		if (!mModifyPwd)
			mButton.setText(getString(R.id.bookshelf_message));
		else
			mButton.setText(getString(R.id.bookshelf_message_hint));
	}
}
