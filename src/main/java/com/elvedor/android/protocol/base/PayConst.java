package com.elvedor.android.protocol.base;

/** The pay SDK's constants and its server's address. */
public class PayConst {

    /** The pay server, read at start-up from the setting setting_pay_server_url (ContextUtil.setContext). */
    public static String URL_SERVER;

    public static final int APPID = 4;
    public static final long MERCHANTID = 1;
    public static final String SessionID = "";

    public static final String URL_MODIFY_PAY_PASSWORD = "https://secure.example/Web/modifypaypassword.htm";
    public static final String URL_FIND_PAY_PASSWORD = "https://secure.example/Web/findpaypassword.htm";
    public static final String URL_RECHARGECNTER = "https://secure.example/Web/recharge.htm";

    // Actions the code sends without naming an id.
    public static final int ACTION_DYNAMIC_KEY = 100001;
    public static final int ACTION_GET_VERIFY_CODE = 110004;
    public static final int ACTION_CHECK_VERIFY_CODE = 110006;
    public static final int ACTION_PHONE_REGISTER = 110007;
    public static final int ACTION_EMAIL_REGISTER = 110008;
    public static final int ACTION_SMALL_PAY_ON = 120002;
    public static final int ACTION_BILL = 130001;
    public static final int ACTION_INCOME = 130002;
    public static final int ACTION_APP_BILL = 130003;
    public static final int ACTION_CREATE_ORDER = 140001;
    public static final int ACTION_PAY = 140002;
}
