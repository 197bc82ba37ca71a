/*
 * Pays an order from the user's account balance, protected by a pay password. It shows the account
 * name, the order amount from the "paymoney" extra and the balance, and it disables paying when
 * the order exceeds the balance. Pressing pay builds an order-create request from the shared pay
 * order info, encrypts the password with 3DES and sends the request; the response listener,
 * re-registered on each resume, hides the wait cursor and opens the success screen or shows an
 * error. The needQuitOrNot flag is passed back through onActivityResult and the back key, so a
 * chain of screens can close together.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvedor.android.encrypt.DesUtils;
import com.elvedor.android.encrypt.RSAUtils;
import com.elvedor.android.protocol.ProtocolData;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.pay.OrderCreateRequestInfo;
import com.elvedor.android.protocol.pay.PayRequestManager;
import com.elvedor.android.util.MResource;
import com.elvedor.android.util.PayConfigReader;
import com.elvedor.android.util.PayConfigs;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;

/**
 * 免密码支付界面
 */
public class i91PayCenterNopwdPayActivity extends BaseActivity {
	/**
	 * Decimal amount string taken from the "paymoney" extra; it is used for display, for the
	 * balance comparison and as OrderMoney in the request.
	 */
	private String mOrderMoney = "";
	private String mPayPassword = "";

	private TextView mPassportAccountMoney = null;
	private TextView mPassportAccountMoneyInsufficient = null;
	private TextView mPassportAccount = null;
	private EditText mPasswordEdit = null;
	private LinearLayout mPasswordEditLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(getApplication(), "layout", "i91pay_pay_nopwd"));
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so the listener is in place before any pay click can send a
		// request.
		LoginResponseManager.getInstance().getResponseHandler().setCreateOrderRegisterListener(mOnCreateOrderListener);
	}

	private void initView() {
		Intent intent = this.getIntent();
		mPassportAccount = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "nopwdpaycenter_passport_id"));
		String payAccountTxt = String.format(getString(MResource.getIdByName(getApplication(), "string", "i91pay_passport_id_txt")), UserInfo.getInstance().mUserName);
		mPassportAccount.setText(payAccountTxt);
		
		// The intent must carry extras with a numeric "paymoney" string; otherwise getExtras() or
		// the parseDouble call further down throws.
		mOrderMoney = intent.getExtras().getString("paymoney");
		String payMoneyTxt = String.format(getString(MResource.getIdByName(getApplication(), "string", "i91pay_nopwd_paymoney")), mOrderMoney);
		TextView payMoneyTxtView = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "nopwdpaycenter_paymoney"));
		payMoneyTxtView.setText(payMoneyTxt);
		
		// The balance is converted to whole fen with rounding to absorb floating-point error: 0.07
		// * 100 gives 7.000000000000001, which rounds to 7 and is shown as "0.07".
		int balanceFen = (int) Math.round(UserInfo.getInstance().mAccountTotalMoney * 100);
		mPassportAccountMoney = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "nopwdpaycenter_accountmoney"));
		String balanceYuanstr = String.format("%.2f", balanceFen / 100.0);
		String balanceTxt = String.format(getString(MResource.getIdByName(getApplication(), "string", "i91pay_account_balance")), balanceYuanstr);
		mPassportAccountMoney.setText(balanceTxt);
		
		mPasswordEdit = (EditText) findViewById(MResource.getIdByName(getApplication(), "id", "nopwdpaycenter_password_edit"));
		
		Button btnPay = (Button) findViewById(MResource.getIdByName(getApplication(), "id", "nopwdpay_pay_btn"));
		btnPay.setOnClickListener(payOnClickListener);
		mPassportAccountMoneyInsufficient = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "nopwdpaycenter_accountmoney_insufficient")); 
		
		// The order is also converted to fen and compared with the balance. An order of "10.00"
		// (1000) against a balance of 999 sets the flag to 1, which shows the insufficient-balance
		// notice and disables the button and the password field. Equal amounts are allowed.
		int balance =  Math.round(Double.parseDouble(mOrderMoney) * 100) > balanceFen ? 1 : 0;
		if (balance != 0) {
			mPassportAccountMoneyInsufficient.setVisibility(View.VISIBLE);		
			btnPay.setEnabled(false);
			mPasswordEdit.setEnabled(false);
		}
		
		String text = getString(MResource.getIdByName(getApplication(), "string", "i91pay_91bean"));
		TextView titleText = (TextView) findViewById(MResource.getIdByName(getApplication(), "id", "title_textview")); 
		titleText.setText(text);
		
		showBackBtn();
	}

	private View.OnClickListener payOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			doRequest();
		}
	};

	final void doRequest() {
		try {
			// The parse result is discarded; a non-numeric amount only prints a stack trace, and
			// the request still goes ahead.
			Double.parseDouble(mOrderMoney);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mPayPassword = mPasswordEdit.getText().toString().trim();
		// An empty or all-space password only shows a toast, and no request is sent.
		if (TextUtils.isEmpty(mPayPassword)) {
			ToastHelper.shortDefaultToast(MResource.getIdByName(getApplication(), "string", "i91pay_password_empty"));
		} else {
			// The wait cursor is hidden in the listener when the response arrives, or just below
			// if no channel matches.
			showWaitCursor(null, getString(MResource.getIdByName(getApplication(), "string", "i91pay_wait_for_request_data")));
			// The channel is looked up by a fixed name, the same name saved as lastpayid after the
			// request is sent.
			PayConfigs.Channel payChannel = PayConfigReader.getInstance().getPayChannelItemByName("91\u8c46");
			if (payChannel != null) {
				// The merchandise, cooperator order and user fields come from the shared pay order
				// info, which must already be set.
				i91PayOrderInfo info = PayOrderInfoManager.getPayOrderInfoManager().getPayOrderInfo();
				OrderCreateRequestInfo requestInfo = new OrderCreateRequestInfo();
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).PayId = payChannel.PayId;
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).PayType = payChannel.PayType;
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).MerchandiseID = info.MerchandiseID;
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).MerchandiseName = info.MerchandiseName;
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).CooperatorOrderSerial = info.CooperatorOrderSerial;
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).OrderMoney = mOrderMoney;
				try {
					// The password bytes are 3DES-CBC encrypted with the hex-decoded LocalKey from
					// the pay config and then hex-encoded. If this throws, PayPassword stays unset
					// and the request is still sent.
					byte[] password = DesUtils.des3EncodeCBC(null, mPayPassword.getBytes(), RSAUtils.hexStringToBytes(PayConfigReader.getInstance().getPayConfigs().LocalKey));
					((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).PayPassword = RSAUtils.bytesToHexString(password);
				} catch (Exception e) {
					e.printStackTrace();
				}
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).UserName = info.UserName;
				((OrderCreateRequestInfo.OrderCreateContent) requestInfo.Content).UserID = info.UserID;
				
				PayRequestManager.getInstance().requestCreateOrder(requestInfo, i91PayCenterNopwdPayActivity.this);
			} else {
				hideWaitCursor();
				return;
			}
			// Reached only after a request is sent, because the missing-channel branch returns
			// first.
			Utils.resetPayOrder("91\u8c46", 1);
			Utils.setStringValue("lastpayid", "91\u8c46");
		}
	}

	/**
	 * PayEntity is tested before BaseProtocalData because it is assignable to that type; in the
	 * reverse order the first branch would never run.
	 */
	private ResponseHandler.OnCreateOrderListener mOnCreateOrderListener = new ResponseHandler.OnCreateOrderListener() {
		@Override
		public void OnCreateOrder(Object msg) {
			hideWaitCursor();
			if (msg instanceof ProtocolData.PayEntity) {
				ProtocolData.PayEntity entity = (ProtocolData.PayEntity) msg;
				prcoessResponseData(entity);
			} else if (msg instanceof ProtocolData.BaseProtocalData){
				ToastHelper.shortDefaultToast(((ProtocolData.BaseProtocalData)msg).errorMsg);
			} 
			else {
				showResponseInfo((Integer) msg);
			}
		}
	};

	final void prcoessResponseData(ProtocolData.BaseProtocalData entity) {
		if (entity.result) {
			// On success, the response's errorMsg is handed to the success screen as its message.
			Utils.gotoPaySuccessActivity(entity.errorMsg, i91PayCenterNopwdPayActivity.this);
		} else {
			ToastHelper.shortDefaultToast(entity.errorMsg);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res;
		// The quit result is returned only when mNeedQuitWhenFinish was set, for example by a
		// child result in onActivityResult; otherwise the default back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && mNeedQuitWhenFinish) {
			Intent intent = new Intent();
			intent.putExtra("needQuitOrNot", mNeedQuitWhenFinish);
			setResult(RESULT_OK, intent);
			finish();
			res = true;
		} else {
			res = super.onKeyDown(keyCode, event);
		}

		return res;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child result that carries needQuitOrNot=true sets the flag. Nothing here sets it back
		// to false, so once it is set it stays set.
		if (data != null) {
			boolean needQuitOrNot = data.getBooleanExtra("needQuitOrNot", false);
			if (needQuitOrNot) {
				// 如果设置需要退出的，就设置自己也退出（仅设置一次）
				mNeedQuitWhenFinish = needQuitOrNot;
			}
		}

		// With the flag set, this screen passes needQuitOrNot=true on to its own caller and
		// finishes, so each screen in the chain closes in turn.
		if (mNeedQuitWhenFinish) {
			if (data == null) {
				data = new Intent();
			}
			data.putExtra("needQuitOrNot", true);
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
