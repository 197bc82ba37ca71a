package com.elvedor.android.protocol.login;

/** The server's answer to a check: ResultCode 1 is valid, else ResultMsg says why not. */
public class CheckMobilePhoneValidResponseInfo {
    public int ResultCode;
    public String ResultMsg;

    public int getResultCode() {
        return ResultCode;
    }

    public String getResultMsg() {
        return ResultMsg;
    }
}
