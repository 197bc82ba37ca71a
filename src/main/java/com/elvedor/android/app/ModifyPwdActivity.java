/*
 * Collects an old and a new password on one screen, and a check box switches both fields between
 * hidden and plain text. On confirm, the screen hands off to a code-check activity. The pwdType
 * extra picks the title and accountType picks the email or the phone check screen. nextStep
 * forwards pwdType, the title and an isModifyPwd flag, then closes this screen.
 */
package com.elvedor.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.qd.smreaderlt.R;

public class ModifyPwdActivity extends BaseActivity {

    Button mButton;
    EditText mOldPwdEditText;
    EditText mPwdEditText;
    CheckBox mCheckBox;

    /**
     * 0 selects the first title and any other value selects the second. The value is also
     * forwarded unchanged by nextStep.
     */
    private int mPwdType = 0;
    /**
     * Only 1 leads to the email check screen; every other value, including the default 0, leads to
     * the phone one.
     */
    private int mAccountType = 0;

    private String mTitle = "";

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
            case R.string.label_confirm:
                nextStep();
                break;
            case R.string.preview:
                // The check box has already toggled its checked state when this listener runs, so
                // TogglePwdShow reads the new state.
                TogglePwdShow();
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_layout);
        mPwdType = getIntent().getIntExtra("pwdType", 0);
        mAccountType = getIntent().getIntExtra("accountType", 0);

        initView();
        initEvent();
    }

    private void initView() {
        mButton = (Button) findViewById(R.string.can_not_open_ndb);
        mOldPwdEditText = (EditText) findViewById(R.string.back_default_setting);
        mPwdEditText = (EditText) findViewById(R.string.back_default_setting_label);
        mCheckBox = (CheckBox) findViewById(R.string.preview);

        mTitle = getString(mPwdType == 0 ? R.id.bookshelf_title : R.id.book_shelf_list);
        setTitle(mTitle);
        showBackBtn();
    }

    private void initEvent() {
        findViewById(R.string.preview).setOnClickListener(onClickListener);
        findViewById(R.string.label_confirm).setOnClickListener(onClickListener);
    }

    final void TogglePwdShow() {

        if (mCheckBox.isChecked()) {
            // show the passwords as plain text
            mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mOldPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            // hide the passwords
            mPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mOldPwdEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        // After the input type changes, the cursor is placed after the last character of each
        // field.
        Editable pwdText = mPwdEditText.getText();
        Selection.setSelection(pwdText, pwdText.length());

        Editable oldPwdText = mOldPwdEditText.getText();
        Selection.setSelection(oldPwdText, oldPwdText.length());
    }

    final void nextStep() {
        Intent intent = null;
        if (mAccountType == 1) {
            intent = new Intent(this, EmailCodeCheckActivity.class);
        } else {
            intent = new Intent(this, PhoneCodeCheckActivity.class);
        }
        intent.putExtra("pwdType", mPwdType);
        intent.putExtra("title", mTitle);
        intent.putExtra("isModifyPwd", true);
        startActivity(intent);
        // finish removes this screen, so going back from the check screen does not return here.
        finish();
    }
}
