/*
 * Lets the user type a password, show or hide it with a checkbox, and send it to the server in a
 * password-check request. Both controls share one click listener that dispatches by view ID.
 * Pressing the button first registers a response listener on the shared login response handler and
 * then sends the request. On result code 1 the screen returns RESULT_OK and closes; any other
 * reply is shown as a toast or through showResponseInfo.
 */
package com.elvedor.android.app;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.login.CheckPasswordValidRequestInfo;
import com.elvedor.android.protocol.login.CheckPasswordValidResponseInfo;
import com.elvedor.android.protocol.login.LoginRequestManager;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.util.ToastHelper;
import com.qd.smreaderlt.R;

public class SetNewPwdActivity extends BaseActivity {

	EditText mPwdEditText;
	CheckBox mCheckBox;
	Button mButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.i91pay_recharge_failed);
		initView();
		initEvent();
	}

	private void initView() {
		// These IDs come from R.string constants, and the same constants are matched in the click
		// listener's switch, so all three places must change together.
		mButton = (Button) findViewById(R.string.can_not_open_ndb);
		mPwdEditText = (EditText) findViewById(R.string.back_default_setting_label);
		mCheckBox = (CheckBox) findViewById(R.string.preview);
	}

	private void initEvent() {
		// The checkbox and the button share one listener; the view ID decides which action runs.
		findViewById(R.string.preview).setOnClickListener(onClickListener);
		findViewById(R.string.can_not_open_ndb).setOnClickListener(
				onClickListener);
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.string.can_not_open_ndb:
				complete();
				break;
			case R.string.preview:
				TogglePwdShow();
				break;
			}
		}
	};

	/**
	 * The checkbox state read here is its state after the click, so checked means the text is
	 * shown as plain characters.
	 */
	final void TogglePwdShow() {
		if (mCheckBox.isChecked()) {
			mPwdEditText
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		// Moving the selection to the text length puts the cursor after the last character, so a
		// 6-character password leaves the cursor at position 6 and typing continues at the end.
		Editable pwdText = mPwdEditText.getText();
		Selection.setSelection(pwdText, pwdText.length());
	}

	/**
	 * The listener is set before the request is sent, so the reply is routed to this screen's
	 * mPasswordCheckListener.
	 */
	final void complete() {
		LoginResponseManager.getInstance().getResponseHandler()
				.setPasswordCheckListener(mPasswordCheckListener);

		CheckPasswordValidRequestInfo requestInfo = new CheckPasswordValidRequestInfo();
		// The password is trimmed before it is sent, so " abc " goes out as "abc".
		requestInfo.RequestHeader.mActionID = 110005;
		((CheckPasswordValidRequestInfo.CheckPasswordValidContent) requestInfo.Content).mPassword = mPwdEditText
				.getText().toString().trim();
		LoginRequestManager.getInstance().requestCheckPasswordValid(requestInfo, this);
	}

	/**
	 * The message is either a CheckPasswordValidResponseInfo or, for anything else, an Integer
	 * status code that is passed to showResponseInfo.
	 */
	private ResponseHandler.OnPasswordCheckListener mPasswordCheckListener = new ResponseHandler.OnPasswordCheckListener() {

		@Override
		public void onPasswordCheck(Object msg) {
			if (msg instanceof CheckPasswordValidResponseInfo) {
				CheckPasswordValidResponseInfo responseInfo = (CheckPasswordValidResponseInfo) msg;
				// Only result code 1 counts as success; any other code toasts the server's
				// ResultMsg, and the screen stays open.
				if (1 == responseInfo.getResultCode()) {
					onSuccess();
				} else {
					ToastHelper.shortDefaultToast(responseInfo.ResultMsg);
				}
			} else {
				showResponseInfo((Integer) msg);
			}
		}

	};

	/**
	 * RESULT_OK is set before finish so that the caller of startActivityForResult sees the
	 * success.
	 */
	final void onSuccess() {
		ToastHelper.shortDefaultToast(R.id.sortbyreadtime_layout);
		setResult(RESULT_OK);
		finish();
	}
}
