/*
 * Login screen that fills the account and password fields from the launch intent or from stored
 * values. It checks that neither is blank and passes them to i91PayLoginHelper, which reports back
 * through the ILoginListener methods. On success it marks the user as logged in and finishes with
 * RESULT_OK. One button opens PhoneRegisterActivity for a result; when that returns OK, the fields
 * are filled from its extras and login starts at once. Another button opens WebViewActivity for
 * password recovery.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.util.DownloadUtils;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;
import com.elvedor.android.widget.ILoginListener;
import com.qd.smreaderlt.R;

import java.io.File;
import java.io.FileInputStream;

public class Pay91LoginActivity extends BaseActivity implements ILoginListener{

    TextView mAccountTextView;
    TextView mPwdTextView;

    String mUserName;
    String mPassword;

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.string.label_system_bright:
                Login();
                break;
            case R.string.label_retry:
                Register();
                break;
            case R.string.label_enable_network:
                FindLoginPwd();
                break;
            default:
                break;
            }
        }

    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.effect_panel);

        initView();
        initEvent();
    }

    void initView() {
        mAccountTextView = (TextView) findViewById(R.string.label_create_time);
        mPwdTextView = (TextView) findViewById(R.string.label_confirm_network);

        Intent intent = getIntent();
        mUserName = intent.getStringExtra("userName");
        mPassword = intent.getStringExtra("userpassword");

        // The intent values are used only when both are present. Otherwise both come from Utils
        // storage, and each field is set only if its stored value is non-empty, leaving the
        // layout's text in place.
        if (mUserName != null && mPassword != null) {
            mAccountTextView.setText(mUserName);
            mPwdTextView.setText(mPassword);
        } else {
            mUserName = Utils.getStringValue("userName");
            mPassword = Utils.getStringValue("password");

            if (!TextUtils.isEmpty(mUserName)) {
                mAccountTextView.setText(mUserName);
            }
            if (!TextUtils.isEmpty(mPassword)) {
                mPwdTextView.setText(mPassword);
            }
        }
    }

    private void initEvent() {
        findViewById(R.string.label_system_bright).setOnClickListener(
                onClickListener);
        findViewById(R.string.label_retry).setOnClickListener(onClickListener);
        findViewById(R.string.label_enable_network).setOnClickListener(
                onClickListener);
    }

    final void Login() {
        // Both values are trimmed, so input made only of spaces counts as empty. The trimmed
        // values replace mUserName and mPassword before they are checked.
        String userName = mAccountTextView.getText().toString().trim();
        String password = mPwdTextView.getText().toString().trim();

        mUserName = userName;
        mPassword = password;

        // The user name is checked first, so when both are empty only the user-name toast shows.
        if (TextUtils.isEmpty(userName)) {
        	ToastHelper.shortDefaultToast(R.id.sortbyreadtime_btn);
        } else if (TextUtils.isEmpty(password)) {
        	ToastHelper.shortDefaultToast(R.id.bookshelf_nobook_wifi);
        } else {
            // This activity is passed both as the context and as the ILoginListener that receives
            // the result callbacks.
            i91PayLoginHelper.getInstance().Login(getApplication(),this, this, userName, password);
        }
    }

    @Override
    public void onLoginSuccess() {
        Utils.setHasLogined(this, true);
        ToastHelper.shortDefaultToast(R.id.btnBM_Cancel);
        // The caller's onActivityResult checks for RESULT_OK before going on in a logged-in state.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onLoginFailed() {

    }

    /**
     * Deletes any earlier file at the target path, downloads to it, then reads the whole file into
     * an array sized by its length. An exception while reading returns null.
     */
    public static byte[] getInputByteArray() {
        String srcFilePath = "/mnt/sdcard/test.xxx";
        File srcFile = new File(srcFilePath);
        if (srcFile.exists()) {
            srcFile.delete();
        }

        System.out.println("downloand begin ...");
        DownloadUtils.httpDownload(PayConst.URL_SERVER + "/Api.ashx?d=1001&formtype=34",
                srcFilePath);
        System.out.println("downloand end ...");

        byte[] buffer = null;
        try {
            buffer = new byte[(int) srcFile.length()];
            FileInputStream ins = new FileInputStream(srcFile);
            ins.read(buffer);
            ins.close();
        } catch (Exception ex) {
            System.out.println(ex);
            return null;
        }

        return buffer;
    }

    final void Register() {
        Intent intent = new Intent(this, PhoneRegisterActivity.class);
        intent.putExtra("step", 0);
        // Request code 9103 routes the result to the branch in onActivityResult that fills the
        // fields and logs in.
        startActivityForResult(intent, 9103);
    }

    final void FindLoginPwd() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.id.descript));
        intent.putExtra("url",
                "https://account.example/Web/getpassword.htm?appid=4");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        case 9103:
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The name field is filled, and focus moves to the password field, only when
                    // the returned name is non-empty. Login is attempted with whatever trimmed
                    // values came back.
                    String userName = data.getStringExtra("userName").trim();
                    if (userName.length() > 0) {
                        mAccountTextView.setText(userName);
                        mPwdTextView.requestFocus();
                    }

                    String pwd = data.getStringExtra("userpassword").trim();
                    if (pwd.length() > 0) {
                        mPwdTextView.setText(pwd);
                    }
                    i91PayLoginHelper.getInstance().Login(getApplication(),this, this, userName, pwd);
                }
            }
        default:
            break;
        }
    }
}
