package com.qd.smreader.zone.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.qd.smreader.chat.socket.ChatSocket;
import com.qd.smreader.zone.sessionmanage.SessionManager;
import com.qd.smreaderlt.R;

/**
 * Stand-in for the sign-in by phone number: the number typed (digits) becomes the signed-in user
 * (SessionManager), and the chat connection, logged in as the guest until now, is closed, so the
 * next chat request connects and logs in as the reader. Extras "checktype" and "bindLocationId" say
 * which step asked; nothing here depends on them.
 */
public class InputPhoneNumberActivity extends Activity implements View.OnClickListener {
    private EditText phoneEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_input_phone_number);
        phoneEdit = (EditText) findViewById(R.id.phone_number);
        findViewById(R.id.btn_phone_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String number = phoneEdit.getText().toString().trim();
        if (!TextUtils.isEmpty(number) && TextUtils.isDigitsOnly(number)) {
            SessionManager.login(number);
            ChatSocket.getInstance().close(false);
            finish();
        } else {
            phoneEdit.setError(getString(R.string.phone_number_invalid));
        }
    }
}
