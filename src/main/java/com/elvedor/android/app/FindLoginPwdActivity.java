/*
 * Checks an account entry and a typed verification code, then forwards the user to an email or
 * phone code-check screen. BPUtil's singleton holds the expected code and draws it as a bitmap,
 * which fills the background of mGetCodeView. The typed code is compared against BPUtil's current
 * code, and the next screen is chosen by whether the account contains "@". When that screen
 * returns under request code 9107, this screen closes whatever its result.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.elvedor.android.util.BPUtil;
import com.elvedor.android.util.ToastHelper;
import com.qd.smreaderlt.R;

public class FindLoginPwdActivity extends BaseActivity {

    private EditText mAccountEditText;
    private EditText mVerifiCodeEditText;
    private View mGetCodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_with_clear_btn);

        initView();
        initEvent();
    }

    private void initView() {
        // These three fields must be assigned before updateVerifiCode runs, because it draws
        // straight onto mGetCodeView.
        mVerifiCodeEditText = (EditText) findViewById(R.string.magazine_download_label);
        mAccountEditText = (EditText) findViewById(R.string.label_create_time);
        mGetCodeView = findViewById(R.string.label_comment);

        setTitle(getString(R.id.descript));

        showBackBtn();

        // Called last in initView so that the first code image is drawn only after mGetCodeView
        // has been looked up.
        updateVerifiCode();
    }

    private void initEvent() {
        // The code view is looked up by the same id as mGetCodeView, so tapping the image draws a
        // fresh code.
        findViewById(R.string.label_comment).setOnClickListener(onClickListener);
        findViewById(R.string.label_confirm).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.string.label_comment:
                    updateVerifiCode();
                    break;
                case R.string.label_confirm:
                    nextStep();
                    break;
                default:
                    break;
            }
        }
    };

    private void getVerifiCode() {
        updateVerifiCode();
    }

    /**
     * Both trimmed fields must be non-empty, or only the empty-input toast shows. The code
     * comparison ignores case, so typing "ab3x" matches a stored "AB3X". A wrong code shows a
     * different toast and leaves the current image in place.
     */
    final void nextStep() {
        String strVerifiCode = mVerifiCodeEditText.getText().toString().trim();
        String strAccount = mAccountEditText.getText().toString().trim();
        if (strAccount.length() > 0 && strVerifiCode.length() > 0) {
            if (strVerifiCode.equalsIgnoreCase(BPUtil.getInstance().getCode())) {
                findLoginPwd(strAccount);
            }
            else {
                ToastHelper.shortDefaultToast(R.id.booshelf_item_defaultcovername);
            }
        }
        else {
            ToastHelper.shortDefaultToast(R.id.bookshelf_item_delete);
        }
    }

    private void findLoginPwd(String strAccount) {
        Intent intent = null;
        // Any "@" sends the account to the email check; everything else, digits or otherwise, goes
        // to the phone check.
        if (strAccount.contains("@")) {
            intent = new Intent(this, EmailCodeCheckActivity.class);

        }
        else {
            intent = new Intent(this, PhoneCodeCheckActivity.class);

        }

        // Reads the edit text again instead of using strAccount, which gives the same trimmed
        // value.
        intent.putExtra("userName", FindLoginPwdActivity.this.mAccountEditText.getText().toString().trim());
        intent.putExtra("pwdType", 0);
        intent.putExtra("title", getString(R.id.descript));

        // Request code 9107 is the one onActivityResult waits for to close this screen.
        startActivityForResult(intent, 9107);
    }

    final void updateVerifiCode() {
        mGetCodeView.setBackgroundDrawable(new BitmapDrawable(BPUtil.getInstance().createBitmap()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result for 9107, including a cancel, finishes this screen, so leaving the next step
        // also leaves password recovery.
        switch (requestCode) {
            case 9107:
                finish();
                break;

            default:
                break;
        }
    }

}
