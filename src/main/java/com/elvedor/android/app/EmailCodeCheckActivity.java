package com.elvedor.android.app;

/** The code check for an e-mail account: the phone screen's flow, with the code sent to the address. */
public class EmailCodeCheckActivity extends PhoneCodeCheckActivity {
}
