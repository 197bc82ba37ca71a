/*
 * Runs one account login: encrypts the name and password, registers a login listener on the shared
 * ResponseHandler, then sends the request. On the main thread the listener copies a successful
 * answer into UserInfo, stores the plain name and password, and calls the caller's success
 * callback; any other answer toasts a message and calls the failure callback.
 */
package com.elvedor.android.app;

import android.app.Activity;
import android.content.Context;

import com.elvedor.android.encrypt.DesUtils;
import com.elvedor.android.encrypt.RSAUtils;
import com.elvedor.android.protocol.ProtocolData;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.login.LoginRequestInfo;
import com.elvedor.android.protocol.login.LoginRequestManager;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.util.Deviceinfo;
import com.elvedor.android.util.PayConfigReader;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;
import com.elvedor.android.widget.ILoginListener;
import com.qd.smreaderlt.R;

/** Logs in with an account and password (request 110001), as LoadingActivity's auto-login does. */
public class i91PayLoginHelper {

    /**
     * Lazily created single instance; it holds no state of its own.
     */
    private static i91PayLoginHelper sInstance;

    public static synchronized i91PayLoginHelper getInstance() {
        if (sInstance == null) {
            sInstance = new i91PayLoginHelper();
        }
        return sInstance;
    }

    /** On success fills UserInfo and saves the account and password for the next auto-login. */
    public void Login(Context application, Activity activity, final ILoginListener listener, final String userName,
            final String password) {
        LoginRequestInfo info = new LoginRequestInfo();
        LoginRequestInfo.LoginRequestContent content = (LoginRequestInfo.LoginRequestContent) info.Content;
        try {
            // Name and password are 3DES-encrypted under the hex LocalKey with a zero IV, then
            // hex-encoded; an exception here is only printed.
            byte[] key = RSAUtils.hexStringToBytes(PayConfigReader.getInstance().getPayConfigs().LocalKey);
            content.mUserName = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, userName.getBytes(), key));
            content.mPassword = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, password.getBytes(), key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The device IMEI is sent in mIPAddress.
        content.mIPAddress = Deviceinfo.getPhoneIMEI();
        // Set before the request goes out, replacing any earlier login listener, so only this
        // call's callback receives the answer.
        LoginResponseManager.getInstance().getResponseHandler().setLoginListener(new ResponseHandler.OnLoginListener() {
            public void onLogin(Object data) {
                if (data instanceof ProtocolData.UserAccountEntity && ((ProtocolData.UserAccountEntity) data).result) {
                    ProtocolData.UserAccountEntity entity = (ProtocolData.UserAccountEntity) data;
                    UserInfo user = UserInfo.getInstance();
                    // The long user id is stored as a string; i91PayActivity parses it back.
                    user.mUserID = String.valueOf(entity.UserID);
                    user.mUserName = userName;
                    user.mLoginToken = entity.LoginToken;
                    user.mCurrentVipLevel = entity.CurrentVipLevel;
                    user.mAccountTotalMoney = entity.AccountTotalMoney;
                    user.mAvoidPasswordStatus = entity.AvoidPasswordStatus;
                    user.mAvoidPasswordMoney = entity.AvoidPasswordMoney;
                    user.mPayPasswordStatus = entity.PayPasswordStatus;
                    user.mOpenAccountStatus = entity.OpenAccountStatus;
                    // The plain name and password are saved, not the encrypted forms.
                    Utils.setStringValue("userName", userName);
                    Utils.setStringValue("password", password);
                    listener.onLoginSuccess();
                } else {
                    // A failed BaseProtocalData shows its errorMsg; an Integer code or null shows
                    // a fixed message instead.
                    if (data instanceof ProtocolData.BaseProtocalData) {
                        ToastHelper.shortDefaultToast(((ProtocolData.BaseProtocalData) data).errorMsg);
                    } else {
                        ToastHelper.shortDefaultToast(R.id.sortbyaddshelftime_tv);
                    }
                    listener.onLoginFailed();
                }
            }
        });
        LoginRequestManager.getInstance().requestLogin(info, activity);
    }
}
