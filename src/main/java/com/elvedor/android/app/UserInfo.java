/*
 * Lazily created single holder of the logged-in account; i91PayLoginHelper fills its public fields
 * after each successful login, and they stay empty or zero before that.
 */
package com.elvedor.android.app;

/** The logged-in account, as the last login answered it. */
public class UserInfo {

    private static UserInfo sInstance;

    public String mUserID = "";
    public String mUserName = "";
    public String mLoginToken = "";
    public int mCurrentVipLevel;
    public double mAccountTotalMoney;
    public int mAvoidPasswordStatus;
    public double mAvoidPasswordMoney;
    public int mPayPasswordStatus;
    public int mOpenAccountStatus;

    public static synchronized UserInfo getInstance() {
        if (sInstance == null) {
            sInstance = new UserInfo();
        }
        return sInstance;
    }
}
