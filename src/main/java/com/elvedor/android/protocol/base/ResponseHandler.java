/*
 * Receives answers from any thread through deliver and runs the matching listener on the main
 * thread. Each kind has one listener slot; a setter overwrites the slot, so the screen that set it
 * last gets the answer. A kind with no listener set, or an unknown kind, drops the answer.
 */
package com.elvedor.android.protocol.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands the pay server's answers to the listeners on the main thread. One listener per kind; each
 * setter replaces the previous one. An answer is the entity, an Integer error code, or null.
 */
public class ResponseHandler extends Handler {

    /**
     * Kinds passed to deliver to pick the listener; the values are only compared in deliver's
     * switch.
     */
    public static final int SMALL_PAY = 0, RESPONSE = 1, GET_BILL = 2, DYNAMIC_KEY = 3, LOGIN = 4,
            TOKEN_LOGIN = 5, GET_VERIFY_CODE = 6, PHONE_REGISTER = 8,
            PASSWORD_CHECK = 9, CREATE_ORDER = 10;

    /**
     * Each kind's callback takes the raw answer as an Object; callers cast it after an instanceof
     * check, as the login and register screens do.
     */
    public interface OnSmallPayListener { void OnSmallPay(Object data); }
    public interface OnResponseListener { void OnResult(Object data); }
    public interface OnGetBillListener { void onResult(Object data); }
    public interface OnGetDynamicKeyListener { void onGetDynamicKey(Object data); }
    public interface OnLoginListener { void onLogin(Object data); }
    public interface OnTokenLoginListener { void onTokenLogin(Object data); }
    public interface OnGetVerifyCodeListener { void onGetVerifyCodeCheck(Object data); }
    public interface OnMobilePhoneCheckListener { void onMobilePhoneCheck(Object data); }
    public interface OnPhoneRegisterListener { void onPhoneRegister(Object data); }
    public interface OnPasswordCheckListener { void onPasswordCheck(Object data); }
    public interface OnCreateOrderListener { void OnCreateOrder(Object data); }

    /**
     * One slot per kind; each holds the last listener set, or null.
     */
    private OnSmallPayListener mSmallPay;
    private OnResponseListener mResponse;
    private OnGetBillListener mGetBill;
    private OnGetDynamicKeyListener mDynamicKey;
    private OnLoginListener mLogin;
    private OnTokenLoginListener mTokenLogin;
    private OnGetVerifyCodeListener mGetVerifyCode;
    private OnMobilePhoneCheckListener mMobilePhoneCheck;
    private OnPhoneRegisterListener mPhoneRegister;
    private OnPasswordCheckListener mPasswordCheck;
    private OnCreateOrderListener mCreateOrder;

    /**
     * Bound to the main looper whatever thread creates it, so posted work always runs on the UI
     * thread.
     */
    public ResponseHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Setters take effect at once; passing null clears the slot, after which answers of that kind
     * are dropped.
     */
    public void setSmallPayRegisterListener(OnSmallPayListener l) { mSmallPay = l; }
    public void setOnResponseListener(OnResponseListener l) { mResponse = l; }
    public void setOnGetBillListener(OnGetBillListener l) { mGetBill = l; }
    public void setOnGetDynamicKeyListener(OnGetDynamicKeyListener l) { mDynamicKey = l; }
    public void setLoginListener(OnLoginListener l) { mLogin = l; }
    public void setOnTokenLoginListener(OnTokenLoginListener l) { mTokenLogin = l; }
    public void setGetVerifyCodeListener(OnGetVerifyCodeListener l) { mGetVerifyCode = l; }
    public void setMobilePhoneCheckListener(OnMobilePhoneCheckListener l) { mMobilePhoneCheck = l; }
    public void setPhoneRegisterListener(OnPhoneRegisterListener l) { mPhoneRegister = l; }
    public void setPasswordCheckListener(OnPasswordCheckListener l) { mPasswordCheck = l; }
    public void setCreateOrderRegisterListener(OnCreateOrderListener l) { mCreateOrder = l; }

    /** Called from any thread: passes data to the listener of the kind on the main thread. */
    public void deliver(final int kind, final Object data) {
        // The slot is read when the runnable runs, not when deliver is called, so a listener set
        // in between receives the answer.
        post(new Runnable() {
            public void run() {
                switch (kind) {
                    // Each case null-checks its slot; listeners get the answer object as is and
                    // must test its type: entity, Integer code or null.
                    case SMALL_PAY: if (mSmallPay != null) mSmallPay.OnSmallPay(data); break;
                    case RESPONSE: if (mResponse != null) mResponse.OnResult(data); break;
                    case GET_BILL: if (mGetBill != null) mGetBill.onResult(data); break;
                    case DYNAMIC_KEY: if (mDynamicKey != null) mDynamicKey.onGetDynamicKey(data); break;
                    case LOGIN: if (mLogin != null) mLogin.onLogin(data); break;
                    case TOKEN_LOGIN: if (mTokenLogin != null) mTokenLogin.onTokenLogin(data); break;
                    case GET_VERIFY_CODE: if (mGetVerifyCode != null) mGetVerifyCode.onGetVerifyCodeCheck(data); break;
                    case PHONE_REGISTER: if (mPhoneRegister != null) mPhoneRegister.onPhoneRegister(data); break;
                    case PASSWORD_CHECK: if (mPasswordCheck != null) mPasswordCheck.onPasswordCheck(data); break;
                    case CREATE_ORDER: if (mCreateOrder != null) mCreateOrder.OnCreateOrder(data); break;
                    default: break;
                }
            }
        });
    }
}
