/*
 * Runs a two-step phone sign-up in one activity class, picking the layout from the "step" intent
 * extra. In step one the user enters a phone number, requests an SMS code and submits both. When
 * the code check succeeds, a second instance of this activity starts in step two, with the phone
 * and code passed as extras. Step two takes a password, encrypts the phone and password with
 * triple DES under a configured key, and sends the registration. On success it returns the
 * password to the step-one instance, which adds the phone as user name and finishes. Each request
 * method registers its reply listener on the shared response handler before the request goes out.
 */
package com.elvedor.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.elvedor.android.encrypt.DesUtils;
import com.elvedor.android.encrypt.RSAUtils;
import com.elvedor.android.protocol.ProtocolData.BaseProtocalData;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.base.ResponseHandler.OnPhoneRegisterListener;
import com.elvedor.android.protocol.login.CheckMobilePhoneValidRequestInfo;
import com.elvedor.android.protocol.login.CheckMobilePhoneValidRequestInfo.CheckMobilePhoneValidContent;
import com.elvedor.android.protocol.login.CheckMobilePhoneValidResponseInfo;
import com.elvedor.android.protocol.login.CheckVerifyCodeRequestInfo;
import com.elvedor.android.protocol.login.CheckVerifyCodeRequestInfo.CheckVerifyCodeContent;
import com.elvedor.android.protocol.login.GetCerifyCodeRequestInfo;
import com.elvedor.android.protocol.login.GetCerifyCodeRequestInfo.GetCerifyCodeContent;
import com.elvedor.android.protocol.login.LoginRequestManager;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.login.MobilePhoneRegisterRequestInfo;
import com.elvedor.android.protocol.login.MobilePhoneRegisterRequestInfo.MobilePhoneRegisterRequestContent;
import com.elvedor.android.util.PayConfigReader;
import com.elvedor.android.util.SmsReceiver;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;
import com.elvedor.android.widget.CountDownButton;
import com.elvedor.android.widget.ILoginListener;
import com.qd.smreaderlt.R;

/**
 * 
 * <br>类描述:短信注册
 * 
 */
public class PhoneRegisterActivity extends BaseActivity implements
		ILoginListener {

	/**
	 * Values for the "step" extra; any other value falls into step one through the default branch
	 * of initView.
	 */
	public final static int Type_Step1 = 0;
	public final static int Type_Step2 = 1;

	/**
	 * Read once in onCreate. It decides which layout and views exist, so the step-one view fields
	 * stay null in step two and the step-two fields stay null in step one.
	 */
	private int mStepType = Type_Step1;

	EditText mPhoneEditText;
	EditText mSmsCodeEditText;
	Button mGetSmsCodeButton;
	Button mNextStepButton;

	private EditText mPwdEditText;
	private CheckBox mAgreeWithChkBox;
	private Button mRegisterButton;

	/**
	 * In step one NextStep fills these from the inputs. In step two initView fills them from
	 * intent extras, and Register and the returned result then use them.
	 */
	public String mMobilePhone = "";
	public String mPassword = "";
	public String mVerifyCode = "";
	public String mIPAddress = "";

	/**
	 * Passes incoming SMS text, only when it arrives as a String, to a dialog that can copy the
	 * code into the code field.
	 */
	private SmsReceiver.OnReceiveSmsListener onReceiveSmsListener = new SmsReceiver.OnReceiveSmsListener() {

		@Override
		public void onReceive(Object data) {
			if (data instanceof String) {
				showSmsContentDialog((String) data);
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mStepType = getIntent().getIntExtra("step", Type_Step1);
		initView();
		SmsReceiver.setmOnReceiveSmsListener(onReceiveSmsListener);
	}

	/**
	 * Inflates the layout for mStepType, caches its views and attaches the one shared click
	 * listener. Step two also reads back the phone and code that gotoStep2 put into the intent.
	 */
	void initView() {
		switch (mStepType) {
		case Type_Step1:
		default:
			setContentView(R.layout.i91pay_account_nickname);
			mPhoneEditText = (EditText) findViewById(R.string.login_successed);
			mSmsCodeEditText = (EditText) findViewById(R.string.url_wrong);
			mGetSmsCodeButton = (Button) findViewById(R.string.hint_type_other);
			mNextStepButton = (Button) findViewById(R.string.label_confirm);
			// These watchers enable the get-code and next buttons only while the inputs meet their
			// rules.
			mPhoneEditText.addTextChangedListener(mPhoneEditTextWatcher);
			mSmsCodeEditText.addTextChangedListener(mTextWatcher);
			findViewById(R.string.hint_type_other)
					.setOnClickListener(onClickListener);
			findViewById(R.string.msg_title).setOnClickListener(
					onClickListener);
			findViewById(R.string.label_confirm).setOnClickListener(
					onClickListener);
			break;
		case Type_Step2:
			setContentView(R.layout.i91pay_chinamobile_sms_verifycode);
			mPwdEditText = (EditText) findViewById(R.string.menu_next_object);
			mAgreeWithChkBox = (CheckBox) findViewById(R.string.mode_whole);
			mRegisterButton = (Button) findViewById(R.string.label_retry);
			findViewById(R.string.mode_focus).setOnClickListener(
					onClickListener);
			findViewById(R.string.label_retry).setOnClickListener(
					onClickListener);
			findViewById(R.string.mode_whole).setOnClickListener(onClickListener);
			// These extras are written by gotoStep2 before it starts this step.
			mMobilePhone = getIntent().getStringExtra("mobilePhone");
			mVerifyCode = getIntent().getStringExtra("verifyCode");
			break;
		}
		setTitle(getString(R.id.body));
		showBackBtn();
	}

	private void registerSmsReceiver() {
		SmsReceiver.setmOnReceiveSmsListener(onReceiveSmsListener);
	}

	/**
	 * Shows the raw SMS text in a dialog. Any exception thrown while building or showing it is
	 * printed and swallowed, so a failed dialog does not end the activity.
	 */
	final void showSmsContentDialog(final String content) {
		try {
			new AlertDialog.Builder(this)
					.setTitle(R.id.ad_buttons)
					.setMessage(content)
					.setNegativeButton(R.id.btn_copy,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// copy the 4-digit code that follows the key text
									String key = getString(R.id.newfoldername);
									// If the key is absent, indexOf returns -1 and index would
									// point inside the text, so the contains check guards the
									// copy. Math.min clamps the end: if the key ends at 10 in a
									// 12-character message, only the two characters at 10 and 11
									// are copied.
									int index = content.indexOf(key) + key.length();
									if (content.contains(key)) {
										mSmsCodeEditText.setText(content
												.substring(index, Math.min(index + 4, content.length())));
									}
								}
							}).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void CheckPhoneValid() {
		String phone = mPhoneEditText.getText().toString().trim();
		// A blank trimmed number shows a toast instead of building a check request.
		if (phone.length() > 0) {
			LoginResponseManager.getInstance().getResponseHandler()
					.setMobilePhoneCheckListener(mOnMobilePhoneCheckListener);
			CheckMobilePhoneValidRequestInfo request = new CheckMobilePhoneValidRequestInfo();
			request.RequestHeader.mActionID = 110003;
			CheckMobilePhoneValidContent content = (CheckMobilePhoneValidContent) request.Content;
			content.mMobilePhone = phone;
		} else {
			ToastHelper.shortDefaultToast(R.id.bookshelf_item_bookcover_shade);
		}
	}

	/**
	 * An empty number and a number that fails Utils.checkPhoneNumberValid get different toasts.
	 * Only a valid number shows the wait cursor and sends the code request.
	 */
	final void GetSmsCode() {
		String phone = mPhoneEditText.getText().toString().trim();
		if (phone.length() > 0) {
			if (!Utils.checkPhoneNumberValid(phone)) {
				ToastHelper.shortDefaultToast(R.id.scheme);
			} else {
				showWaitCursor(0, R.id.layout_top);
				// The listener is set before sending so that the reply reaches
				// mGetVerifyCodeListener, which hides the cursor and starts the countdown.
				LoginResponseManager.getInstance().getResponseHandler()
						.setGetVerifyCodeListener(mGetVerifyCodeListener);
				GetCerifyCodeRequestInfo getCerifyCodeRequestInfo = new GetCerifyCodeRequestInfo();
				GetCerifyCodeContent getCerifyCodeContent = (GetCerifyCodeContent) getCerifyCodeRequestInfo.Content;
				getCerifyCodeContent.mMobilePhone = phone;
				LoginRequestManager.getInstance().requestGetPhoneVerifyCode(
						getCerifyCodeRequestInfo, this);
			}
		} else {
			ToastHelper.shortDefaultToast(R.id.bookshelf_item_bookcover_shade);
		}
	}

	/**
	 * The result comes back in onActivityResult under request code 9104.
	 */
	final void EmailRegister() {
		startActivityForResult(new Intent(this, EmailRegisterActivity.class),
				9104);
	}

	/**
	 * Opens the user agreement page with ACTION_VIEW, leaving the choice of app to the system.
	 */
	final void ShowTermsOfService() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri
				.parse("http://terms.example/StoreMobile/Package/Result/Other/UserAgreement.shtml"));
		startActivity(intent);
	}

	/**
	 * 下一步:校验手机验证码
	 */
	final void NextStep() {
		// The trimmed values are kept in fields because gotoStep2 passes them on as extras once
		// the asynchronous check succeeds.
		mMobilePhone = mPhoneEditText.getText().toString().trim();
		mVerifyCode = mSmsCodeEditText.getText().toString().trim();
		// Only the phone format is checked here. The next button is enabled only while both fields
		// are non-empty, through mTextWatcher.
		if (!Utils.checkPhoneNumberValid(mMobilePhone)) {
			ToastHelper.shortDefaultToast(R.id.scheme);
		} else {
			checkVerifyCode();
		}
	}

	private void checkVerifyCode() {
		// Replies arrive through the general OnResponseListener, and a successful check leads to
		// gotoStep2.
		LoginResponseManager.getInstance().getResponseHandler()
				.setOnResponseListener(mOnResponseListener);
		showWaitCursor(0, R.id.turn_choose_label);
		CheckVerifyCodeRequestInfo request = new CheckVerifyCodeRequestInfo();
		CheckVerifyCodeContent content = (CheckVerifyCodeContent) request.Content;
		content.MobilePhone = mMobilePhone;
		content.VerifyCode = mVerifyCode;
		LoginRequestManager.getInstance().requestCheckVerifyCode(request, this);

	}

	/**
	 * Starts a new instance of this activity in step two with request code 9101. This instance
	 * stays open and finishes in onActivityResult only when step two returns OK.
	 */
	final void gotoStep2() {
		Intent intent = new Intent(this, PhoneRegisterActivity.class);
		intent.putExtra("step", Type_Step2);
		intent.putExtra("verifyCode", mVerifyCode);
		intent.putExtra("mobilePhone", mMobilePhone);
		startActivityForResult(intent, 9101);
	}
	/**
	 * 注册
	 */
	final void Register() {
		mPassword = mPwdEditText.getText().toString().trim();
		// An empty trimmed password gives a toast and sends nothing.
		if (mPassword.length() == 0) {
			ToastHelper.shortDefaultToast(R.id.bookshelf_nobook_wifi);
		} else {
			String mobilephone = mMobilePhone;
			String userPassword = mPassword;
			try {
				// The phone and the password are each encrypted with 3DES-CBC under the
				// hex-decoded LocalKey, then hex-encoded. Any exception shows response info -1 and
				// returns before the wait cursor appears, so no cursor is left showing.
				mobilephone = RSAUtils.bytesToHexString(DesUtils
						.des3EncodeCBC(
								null,
								mobilephone.getBytes(),
								RSAUtils.hexStringToBytes(PayConfigReader
										.getInstance().getPayConfigs().LocalKey)));
				userPassword = RSAUtils.bytesToHexString(DesUtils
						.des3EncodeCBC(
								null,
								userPassword.getBytes(),
								RSAUtils.hexStringToBytes(PayConfigReader
										.getInstance().getPayConfigs().LocalKey)));
			} catch (Exception e) {
				e.printStackTrace();
				showResponseInfo(-1);
				return;
			}
			showWaitCursor(0, R.id.daynight_title_textview);
			LoginResponseManager.getInstance().getResponseHandler()
					.setPhoneRegisterListener(mPhoneRegisterListener);
			MobilePhoneRegisterRequestInfo info = new MobilePhoneRegisterRequestInfo();
			MobilePhoneRegisterRequestContent content = (MobilePhoneRegisterRequestContent) info.Content;
			content.mMobilePhone = mobilephone;
			content.mPassword = userPassword;
			// The verify code goes out exactly as received from step one and is not encrypted.
			content.mVerifyCode = mVerifyCode;
			LoginRequestManager.getInstance().requestPhoneRegister(info, this);
		}
	}

	/**
	 * 是否同意注册协议
	 */
	final void ToggleCheckBox() {
		// Runs on each click of the agreement box, so the register button stays enabled only while
		// the box is checked.
		mRegisterButton.setEnabled(mAgreeWithChkBox.isChecked());
	}

	/**
	 * One listener serves both layouts and dispatches by view id. Ids from the other step's layout
	 * are never wired, so their cases do not fire.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.string.label_confirm:
				NextStep();
				break;
			case R.string.msg_title:
				EmailRegister();
				break;
			case R.string.hint_type_other:
				GetSmsCode();
				break;
			case R.string.mode_focus:
				ShowTermsOfService();
				break;
			case R.string.mode_whole:
				ToggleCheckBox();
				break;
			case R.string.label_retry:
				Register();
				break;
			default:
				break;
			}

		}
	};

	private TextWatcher mPhoneEditTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mPhoneEditText != null) {
				// Exactly 11 trimmed characters enable the get-code button and hide the keyboard.
				// Any other length disables both buttons. For example, typing a 12th digit
				// disables next; deleting it back to 11 re-enables get-code, but next stays
				// disabled until the code field changes again.
				if (mPhoneEditText.getText().toString().trim().length() == 11) {
					mGetSmsCodeButton.setEnabled(true);
					Utils.hideSoftKeyPanel(PhoneRegisterActivity.this);
				} else {
					mGetSmsCodeButton.setEnabled(false);
					mNextStepButton.setEnabled(false);
				}
			}

		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			if (mSmsCodeEditText != null) {
				// Both trimmed fields must be non-empty; the phone length is not checked here.
				if (mPhoneEditText.getText().toString().trim().length() > 0
						&& mSmsCodeEditText.getText().toString().trim()
								.length() > 0) {
					mNextStepButton.setEnabled(true);
				} else {
					mNextStepButton.setEnabled(false);
				}
			}

		}
	};

	/**
	 * The reply listeners share one pattern. A BaseProtocalData with result true takes the success
	 * path, and false shows the server's errorMsg. Any other payload is cast to Integer and passed
	 * to showResponseInfo as a status code.
	 */
	private ResponseHandler.OnResponseListener mOnResponseListener = new ResponseHandler.OnResponseListener() {

		@Override
		public void OnResult(Object data) {

			// The cursor is hidden before branching, so it clears on every outcome.
			hideWaitCursor();

			if (data instanceof BaseProtocalData) {
				BaseProtocalData baseData = (BaseProtocalData) data;
				if (baseData.result) {
					gotoStep2();
				} else {
					ToastHelper.shortDefaultToast(baseData.errorMsg);
				}
			} else {
				showResponseInfo((Integer) data);
			}
		
		}
	};
	
	private ResponseHandler.OnGetVerifyCodeListener mGetVerifyCodeListener = new ResponseHandler.OnGetVerifyCodeListener() {

		@Override
		public void onGetVerifyCodeCheck(Object data) {

			hideWaitCursor();

			if (data instanceof BaseProtocalData) {
				BaseProtocalData baseData = (BaseProtocalData) data;
				if (baseData.result) {
					ToastHelper.shortDefaultToast(R.id.bookshelf_nobook_native);
					// Starts the resend countdown only after the server confirms the code was
					// sent.
					onGetVerifyCodeSuccess();
				} else {
					ToastHelper.shortDefaultToast(baseData.errorMsg);
				}
			} else {
				showResponseInfo((Integer) data);
			}
		}
	};

	/**
	 * A result code of 1 chains straight into GetSmsCode, and any other code shows the server
	 * message. No wait cursor is hidden here because CheckPhoneValid shows none.
	 */
	private ResponseHandler.OnMobilePhoneCheckListener mOnMobilePhoneCheckListener = new ResponseHandler.OnMobilePhoneCheckListener() {

		@Override
		public void onMobilePhoneCheck(Object data) {
			if (data instanceof CheckMobilePhoneValidResponseInfo) {
				CheckMobilePhoneValidResponseInfo info = (CheckMobilePhoneValidResponseInfo) data;
				if (1 == info.getResultCode()) {
					GetSmsCode();
				} else {
					ToastHelper.shortDefaultToast(info.getResultMsg());
				}
			} else {
				showResponseInfo((Integer) data);
			}
		}
	};

	private OnPhoneRegisterListener mPhoneRegisterListener = new OnPhoneRegisterListener() {

		@Override
		public void onPhoneRegister(Object data) {
			hideWaitCursor();
			if (data instanceof BaseProtocalData) {
				if (((BaseProtocalData) data).result) {
					// Success finishes this step-two instance and hands the password back to the
					// step-one instance.
					onMobilePhoneRegisterSuccess();
				} else {
					ToastHelper.shortDefaultToast(((BaseProtocalData) data).errorMsg);
				}
			} else {
				showResponseInfo((Integer) data);
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For 9101 (phone step two), the activity finishes only on OK, sending this step's phone
		// as userName and step two's password; otherwise it stays open for a retry. For 9104
		// (email register), the user name and password are copied through on OK, and the activity
		// finishes whatever the result.
		switch (requestCode) {

		// 手机注册确认
		case 9101:
			if (resultCode == Activity.RESULT_OK) {
				Intent result = new Intent();
				result.putExtra("userName", mMobilePhone);
				result.putExtra("userpassword", data.getStringExtra("userpassword"));
				setResult(RESULT_OK, result);
				finish();
			}
			break;
		// 邮箱注册
		case 9104:
			if (resultCode == Activity.RESULT_OK) {
				Intent result = new Intent();
				result.putExtra("userName", data.getStringExtra("userName"));
				result.putExtra("userpassword",
						data.getStringExtra("userpassword"));
				setResult(RESULT_OK, result);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Disables the get-code button and hands it to a CountDownButton started here, which takes
	 * over the button from that point.
	 */
	final void onGetVerifyCodeSuccess() {
		mGetSmsCodeButton.setEnabled(false);
		CountDownButton countDownButton = new CountDownButton();
		countDownButton.init(this, mGetSmsCodeButton);
		countDownButton.start();
	}

	// 手机注册成功
	final void onMobilePhoneRegisterSuccess() {
		ToastHelper.shortDefaultToast(R.id.btnBM_Add);
		// Case 9101 reads this as "userpassword". It is the trimmed plain password, not the
		// encrypted form that was sent.
		setResult(RESULT_OK, new Intent().putExtra("userpassword", mPassword));
		finish();
	}

	@Override
	public void onLoginFailed() {
		ToastHelper.shortDefaultToast(R.id.contentContainer);
	}

	@Override
	public void onLoginSuccess() {
		// Marks the user as logged in through Utils.setHasLogined, then returns OK with no extras
		// and finishes.
		Utils.setHasLogined(this, true);
		ToastHelper.shortDefaultToast(R.id.btnBM_Cancel);
		setResult(RESULT_OK);
		finish();
	}
}
