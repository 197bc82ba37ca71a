/*
 * Runs a loading screen that sets up a pay session before any login UI appears. It requests a
 * dynamic key for a merchant and parses the returned configuration. It then tries a login with
 * saved credentials, or a login with a caller-supplied token, or else falls through to
 * Pay91LoginActivity. Network callbacks store their result in a field and post a message to
 * mHandler, which runs the matching check method. mStartTime marks the start of the timed step, so
 * the screen can stay up for at least two seconds. Every path ends by finishing with a result or
 * by opening the login page under request code 9100, whose return also finishes this screen.
 */
package com.elvedor.android.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.elvedor.android.encrypt.DesUtils;
import com.elvedor.android.encrypt.RSAUtils;
import com.elvedor.android.protocol.ProtocolData;
import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.login.LoginRequestInfo;
import com.elvedor.android.protocol.login.LoginRequestManager;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.login.TokenLoginRequestInfo;
import com.elvedor.android.protocol.pay.RequestContent;
import com.elvedor.android.util.Deviceinfo;
import com.elvedor.android.util.MResource;
import com.elvedor.android.util.PayConfigReader;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;
import com.qd.smreaderlt.R;

import java.io.Serializable;

public class LoadingActivity extends BaseActivity {

    /**
     * True only when the caller passed a "requestContent" extra. finishSuccess uses it to choose
     * between returning to the caller and opening the login page.
     */
    private boolean mHasRequestContent = false;
    private RequestContent mRequestContent = null;

    /**
     * Set after the key request is sent and reset when a saved-account login starts. Elapsed time
     * is measured from here to hold the screen for two seconds.
     */
    long mStartTime = 0;
    /**
     * Message codes handled by mHandler, one for each deferred step.
     */
    private static final int FINISH = 0;
    private static final int CHECK_RESULT = 1;
    private static final int SUCCESS_FINISH = 2;
    private static final int CHECK_LOGIN = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable objRequestContent = getIntent().getSerializableExtra("requestContent");
        if (objRequestContent != null) {
            mRequestContent = (RequestContent) objRequestContent;
        }
        mHasRequestContent = objRequestContent != null;

        setContentView(R.layout.app_notification_layout);

        // The key callback ignores elapsed time, so setting mStartTime after this request does not
        // change when the result is checked.
        requestGetDynamicKey();

        mStartTime = System.currentTimeMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    //请求动态key
    private void requestGetDynamicKey() {
        LoginResponseManager.getInstance().getResponseHandler().setOnGetDynamicKeyListener(mOnGetDynamicKeyListener);
        // Uses the caller's merchant ID when request content was given, otherwise the PayConst
        // default.
        long merchantId = (mRequestContent == null) ? PayConst.MERCHANTID : mRequestContent.MerchantID;
        LoginRequestManager.getInstance().requestGetDynamicKey(this, merchantId);
    }

    //获取动态key后，检测结果
    Object mGetDynamicKeyResultObject = null;
    /**
     * Possible results: null means no key response, a String is configuration text to parse, and
     * any other object is cast to an Integer response code.
     */
    final void checkGetDynamicKeyResult() {
        Object objResult = mGetDynamicKeyResultObject;

        //配置文件不存在，同时动态key也没获取到
        if (Utils.isConfigFileExist() == false && objResult == null) {
            ToastHelper.shortDefaultToast(R.id.sortbyaddshelftime_tv);
            // Waits 2.5 seconds before finishing so the toast can be read while the screen is
            // still up.
            mHandler.sendEmptyMessageDelayed(FINISH, 2500);
            return;
        }

        //接口错误
        if (objResult != null && !(objResult instanceof String)) {
            showResponseInfo((Integer)objResult);
            mHandler.sendEmptyMessageDelayed(FINISH, 2500);
            return;
        }
        else {
            // When a config file exists but no key response arrived, an empty string is handed to
            // the parser.
            String strResult = (objResult != null) ? (String)objResult : "";
            boolean parseResult = PayConfigReader.getInstance().parseConfigXml(strResult);
            if (parseResult == false) {
                ToastHelper.shortDefaultToast(getString(MResource.getIdByName(this, "string", "i91pay_app_init_failed")));
                mHandler.sendEmptyMessageDelayed(FINISH, 2500);
                return;
            }
        }

        // Saved credentials take priority over a caller's token. The token is tried only when the
        // logged-in flag or either saved value is missing.
        String strUserName = Utils.getStringValue("userName");
        String strPassword = Utils.getStringValue("password");
        boolean hasLogined = Utils.getHasLogined(this);
        //如果记录了登录信息，且登录过，则尝试用旧帐号登录
        if (hasLogined && !TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword)) {
            AutoLogin();
        }
        else {//否则看用户是否传了token进来，如果有token，则尝试token登录
            // The token must be both non-null and non-empty.
            if (mRequestContent != null && mRequestContent.LoginToken != null && TextUtils.equals(mRequestContent.LoginToken, "") == false) {
                TokenLogin();
            }
            else {
                //否则无登录信息，跳到登录页
                long curTime = System.currentTimeMillis();
                // Pads the display to two seconds. If this check runs 500 ms after mStartTime,
                // SUCCESS_FINISH waits 1500 ms. At 2300 ms it fires at once.
                long offset = curTime - mStartTime;
                if (offset < 2000) {//最少显示2秒
                    offset = 2000 - offset;
                }
                else {
                    offset = 0;
                }
                mHandler.sendEmptyMessageDelayed(SUCCESS_FINISH, offset);
            }
        }
    }

    //所有操作成功结束时
    final void finishSuccess() {
        //如果用户传入了登录参数
        if (mHasRequestContent) {
            // With caller-supplied content and no saved or token login, the caller is told OK even
            // though no login took place here.
            setResult(RESULT_OK);//设置成功，通知上级页面
            this.finish();//用户参数登录，结束后退出本页
        }
        else {
            //如果用户没有传入登录参数，则尝试跳转到登录页
            startActivityForResult(new Intent(LoadingActivity.this, Pay91LoginActivity.class), 9100);
        }
    }

    //用旧帐号登录
    Object mLoginResultObject = null;
    /**
     * Fills UserInfo.mUserName on success for both login paths. Only AutoLogin assigns it, so
     * after a token login it stays "".
     */
    String mStrAccount = "";
    /**
     * Re-reads the saved values. An empty account or an empty password opens the login page, each
     * with its own toast.
     */
    private void AutoLogin(){
        mStrAccount = Utils.getStringValue("userName");
        String strPwd = Utils.getStringValue("password");

        if(TextUtils.isEmpty(mStrAccount)){
            startActivityForResult(new Intent(LoadingActivity.this, Pay91LoginActivity.class), 9100);
            ToastHelper.shortDefaultToast(R.id.sortbyreadtime_btn);
        }else if(TextUtils.isEmpty(strPwd)){
            startActivityForResult(new Intent(LoadingActivity.this, Pay91LoginActivity.class), 9100);
            ToastHelper.shortDefaultToast(R.id.bookshelf_nobook_wifi);
        }else{
            String strDesUsername = "";
            try {
                // Both values go through DesUtils.des3EncodeCBC, keyed by the hex-decoded LocalKey
                // from the parsed config, and the output is sent as hex. The config must already
                // be parsed, so this runs only after checkGetDynamicKeyResult succeeds.
                strDesUsername = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, mStrAccount.getBytes(), RSAUtils.hexStringToBytes(PayConfigReader.getInstance().getPayConfigs().LocalKey)));
                strPwd = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, strPwd.getBytes(), RSAUtils.hexStringToBytes(PayConfigReader.getInstance().getPayConfigs().LocalKey)));
            } catch (Exception e) {
                e.printStackTrace();
                // If encryption throws, the login page opens and response code -1 is shown; no
                // request is sent.
                startActivityForResult(new Intent(LoadingActivity.this, Pay91LoginActivity.class), 9100);
                showResponseInfo(-1);
                return;
            }

            // The listener is registered before the request goes out so the response has a
            // receiver.
            LoginResponseManager.getInstance().getResponseHandler().setLoginListener(mLoginListener);//设置登录监听

            LoginRequestInfo loginRequestInfo = new LoginRequestInfo();
            loginRequestInfo.RequestHeader.mActionID = 110001;
            ((LoginRequestInfo.LoginRequestContent)loginRequestInfo.Content).mUserName = strDesUsername;
            ((LoginRequestInfo.LoginRequestContent)loginRequestInfo.Content).mPassword = strPwd;
            ((LoginRequestInfo.LoginRequestContent)loginRequestInfo.Content).mIPAddress = Deviceinfo.getPhoneIMEI();//设置IP地址为手机IMEI
            LoginRequestManager.getInstance().requestLogin(loginRequestInfo, this);

            // Restarts the two-second timer from the moment the login request is sent, not from
            // onCreate.
            mStartTime = System.currentTimeMillis();
        }
    }
    /**
     * Action 110002 carries only the caller's token. Its callback acts at once instead of going
     * through mHandler's two-second delay.
     */
    private void TokenLogin() {
        LoginResponseManager.getInstance().getResponseHandler().setOnTokenLoginListener(mOnTokenLoginListener);

        TokenLoginRequestInfo tokenLoginRequestInfo = new TokenLoginRequestInfo();
        tokenLoginRequestInfo.RequestHeader.mActionID = 110002;
        ((TokenLoginRequestInfo.TokenLoginRequestContent)tokenLoginRequestInfo.Content).mLoginToken = mRequestContent.LoginToken;
        LoginRequestManager.getInstance().requestTokenLogin(tokenLoginRequestInfo, this);
    }

    /**
     * A null result opens the login page with a toast. A successful UserAccountEntity is copied
     * into the UserInfo singleton and finishes the screen. Any other result opens the login page
     * with no toast.
     */
    final void checkLoginResult() {
        if (mLoginResultObject == null) {
            startActivityForResult(new Intent(LoadingActivity.this, Pay91LoginActivity.class), 9100);
            ToastHelper.shortDefaultToast(R.id.sortbyaddshelftime_tv);
            return;
        }

        if (mLoginResultObject instanceof ProtocolData.UserAccountEntity) {
            ProtocolData.UserAccountEntity userAccountEntity = (ProtocolData.UserAccountEntity) mLoginResultObject;
            if (userAccountEntity.result) {
                //赋值到userinfo
                UserInfo.getInstance().mUserID = String.valueOf(userAccountEntity.UserID);
                UserInfo.getInstance().mUserName = mStrAccount;
                UserInfo.getInstance().mLoginToken = userAccountEntity.LoginToken;
                UserInfo.getInstance().mCurrentVipLevel = userAccountEntity.CurrentVipLevel;
                UserInfo.getInstance().mAccountTotalMoney = userAccountEntity.AccountTotalMoney;
                UserInfo.getInstance().mAvoidPasswordStatus = userAccountEntity.AvoidPasswordStatus;
                UserInfo.getInstance().mAvoidPasswordMoney = userAccountEntity.AvoidPasswordMoney;
                UserInfo.getInstance().mPayPasswordStatus = userAccountEntity.PayPasswordStatus;
                UserInfo.getInstance().mOpenAccountStatus = userAccountEntity.OpenAccountStatus;

                onLoginSuccess();

                return;
            }
        }

        //其余情况均为进入登录页
        startActivityForResult(new Intent(LoadingActivity.this, Pay91LoginActivity.class), 9100);
    }

    //登录成功
    final void onLoginSuccess() {
        //记录登录成功状态
        Utils.setHasLogined(this, true);

        //通知上级页面
        setResult(Activity.RESULT_OK);
        // onLoginFailed differs from this only in the stored logged-in flag; the caller receives
        // RESULT_OK from both.
        this.finish();
    }

    //登录失败
    final void onLoginFailed() {
        //记录登录失败状态
        Utils.setHasLogined(this, false);

        //通知上级页面
        setResult(Activity.RESULT_OK);
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login page's request code 9100 is handled. RESULT_OK is passed on before
        // finishing, while any other result finishes without setting one.
        switch (requestCode) {
            case 9100://登录页返回结果
                if (resultCode == Activity.RESULT_OK) {//如果登录成功
                    setResult(Activity.RESULT_OK);//跳转回上个页面
                }
                this.finish();//否则即使没登录成功，也直接跳过进入下一个页面
                break;

            default:
                break;
        }
    }

    //异步任务完成处理
    Handler mHandler = new Handler(new Handler.Callback() {
        // The Handler is created while the activity is being built, so these steps run on that
        // thread's looper.
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH:
                    finish();
                    break;
                case CHECK_RESULT:
                    checkGetDynamicKeyResult();
                    break;

                case SUCCESS_FINISH:
                    finishSuccess();
                    break;

                case CHECK_LOGIN:
                    checkLoginResult();
                    break;

                default:
                    break;
            }
            // Returning false lets the Handler's own handleMessage run too after this callback.
            return false;
        }
    });

    //获取动态key的响应回调
    private ResponseHandler.OnGetDynamicKeyListener mOnGetDynamicKeyListener = new ResponseHandler.OnGetDynamicKeyListener() {
        @Override
        public void onGetDynamicKey(Object obj) {
            mGetDynamicKeyResultObject = obj;

            //计算耗时，但不做延迟，立即处理结果
            long curTime = System.currentTimeMillis();
            long offset = curTime - mStartTime;
            offset = 0;

            // Posting through mHandler moves the result check off the callback and onto the
            // handler's looper.
            mHandler.sendEmptyMessageDelayed(CHECK_RESULT, offset);
        }
    };

    //自动登录回调
    private ResponseHandler.OnLoginListener mLoginListener = new ResponseHandler.OnLoginListener() {
        @Override
        public void onLogin(Object resultData) {
            mLoginResultObject = resultData;

            //计算耗时，如100毫秒，理论最快完成时间是2秒，故延迟1.9秒发送消息，以保证至少2秒才处理结果
            long curTime = System.currentTimeMillis();
            long offset = curTime - mStartTime;
            if (offset < 2000) {//最少显示2秒
                offset = 2000 - offset;
            }
            else {
                offset = 0;
            }

            // With mStartTime reset in AutoLogin, a response after 100 ms posts CHECK_LOGIN 1900
            // ms later.
            mHandler.sendEmptyMessageDelayed(CHECK_LOGIN, offset);
        }
    };

    //tokenlogin回调
    private ResponseHandler.OnTokenLoginListener mOnTokenLoginListener =  new ResponseHandler.OnTokenLoginListener() {
        @Override
        public void onTokenLogin(Object object) {

            // Unlike checkLoginResult, a failed token login never opens the login page. It records
            // the logged-out flag and finishes.
            if (object == null) {
                onLoginFailed();
                return;
            }

            if (object instanceof ProtocolData.UserAccountEntity) {
                ProtocolData.UserAccountEntity userAccountEntity = (ProtocolData.UserAccountEntity) object;
                if (userAccountEntity.result) {
                    //赋值到userinfo
                    UserInfo.getInstance().mUserID = String.valueOf(userAccountEntity.UserID);
                    UserInfo.getInstance().mUserName = mStrAccount;
                    UserInfo.getInstance().mLoginToken = userAccountEntity.LoginToken;
                    UserInfo.getInstance().mCurrentVipLevel = userAccountEntity.CurrentVipLevel;
                    UserInfo.getInstance().mAccountTotalMoney = userAccountEntity.AccountTotalMoney;
                    UserInfo.getInstance().mAvoidPasswordStatus = userAccountEntity.AvoidPasswordStatus;
                    UserInfo.getInstance().mAvoidPasswordMoney = userAccountEntity.AvoidPasswordMoney;
                    UserInfo.getInstance().mPayPasswordStatus = userAccountEntity.PayPasswordStatus;
                    UserInfo.getInstance().mOpenAccountStatus = userAccountEntity.OpenAccountStatus;

                    onLoginSuccess();

                    return;
                }
                else {
                    //设置登录状态
                    onLoginFailed();
                    return;
                }
            }

            // Any result that is not a UserAccountEntity is cast to an Integer response code,
            // shown, then treated as a failure.
            showResponseInfo((Integer) object);
            onLoginFailed();
        }

    };
}
