/*
 * Registers an account by e-mail: checks the input, sends a register request with both fields
 * 3DES-encrypted and hex-encoded, and on success returns the plain address and password to the
 * caller before closing. The answer comes back through the shared ResponseHandler on the main
 * thread.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvedor.android.encrypt.DesUtils;
import com.elvedor.android.encrypt.RSAUtils;
import com.elvedor.android.protocol.ProtocolData.BaseProtocalData;
import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.login.LoginRequestManager;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.login.MobilePhoneRegisterRequestInfo;
import com.elvedor.android.util.PayConfigReader;
import com.elvedor.android.util.ToastHelper;
import com.qd.smreaderlt.R;

/** Registers an e-mail account with a password; returns "userName" and "userpassword". */
public class EmailRegisterActivity extends BaseActivity {

    private EditText mEmailEditText;
    private EditText mPwdEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.i91pay_email_register);
        setTitle(getString(R.id.body));
        showBackBtn();
        mEmailEditText = (EditText) findViewById(R.id.i91pay_email_edit);
        mPwdEditText = (EditText) findViewById(R.id.i91pay_email_pwd_edit);
        findViewById(R.id.i91pay_email_register_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                register();
            }
        });
    }

    /**
     * Validation is minimal: the trimmed address only needs an @, and the trimmed password must be
     * non-empty; either failure toasts and sends nothing.
     */
    final void register() {
        final String email = mEmailEditText.getText().toString().trim();
        final String password = mPwdEditText.getText().toString().trim();
        if (!email.contains("@")) {
            ToastHelper.shortDefaultToast(R.string.i91pay_email_invalid);
            return;
        }
        if (password.length() == 0) {
            ToastHelper.shortDefaultToast(R.id.bookshelf_nobook_wifi);
            return;
        }
        // Reuses the phone register request, switching its action to e-mail registration; the
        // address travels in the mMobilePhone field.
        MobilePhoneRegisterRequestInfo info = new MobilePhoneRegisterRequestInfo();
        info.RequestHeader.mActionID = PayConst.ACTION_EMAIL_REGISTER;
        MobilePhoneRegisterRequestInfo.MobilePhoneRegisterRequestContent content =
                (MobilePhoneRegisterRequestInfo.MobilePhoneRegisterRequestContent) info.Content;
        try {
            // Both fields are encrypted under the hex LocalKey from the pay config with a zero IV;
            // if that throws, the trace is printed and the request still goes out.
            byte[] key = RSAUtils.hexStringToBytes(PayConfigReader.getInstance().getPayConfigs().LocalKey);
            content.mMobilePhone = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, email.getBytes(), key));
            content.mPassword = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, password.getBytes(), key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        showWaitCursor(0, R.id.daynight_title_textview);
        // The listener is set before the request so the answer cannot arrive first; it replaces
        // any earlier phone-register listener.
        LoginResponseManager.getInstance().getResponseHandler().setPhoneRegisterListener(
                new ResponseHandler.OnPhoneRegisterListener() {
                    public void onPhoneRegister(Object data) {
                        // The wait dialog is closed first on every outcome.
                        hideWaitCursor();
                        // A BaseProtocalData with result true means registered; with result false
                        // its errorMsg is shown; any other answer is taken as an Integer response
                        // code.
                        if (data instanceof BaseProtocalData && ((BaseProtocalData) data).result) {
                            ToastHelper.shortDefaultToast(R.id.btnBM_Add);
                            Intent result = new Intent();
                            result.putExtra("userName", email);
                            result.putExtra("userpassword", password);
                            setResult(RESULT_OK, result);
                            finish();
                        } else if (data instanceof BaseProtocalData) {
                            ToastHelper.shortDefaultToast(((BaseProtocalData) data).errorMsg);
                        } else {
                            showResponseInfo((Integer) data);
                        }
                    }
                });
        LoginRequestManager.getInstance().requestPhoneRegister(info, this);
    }
}
