/*
 * Shows the signed-in user's name, VIP level and balance, and lets the user turn password-free
 * small payments on or off or open the pay-password and login-password pages. onCreate builds the
 * views from UserInfo and wires the click listener, and onResume rebuilds them when the static
 * mDataCleared flag is set. Tapping the toggle registers mOnSmallPayListener and opens a dialog to
 * enable or disable the feature. Confirming the dialog encrypts the typed password and sends a
 * small-pay request. Before sending, the dialog stores the requested state in mSmallToggleChecked
 * and the amount in mAvoidPasswordMoney, and the response listener reads both to settle the toggle
 * and UserInfo.
 */
package com.elvedor.android.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elvedor.android.encrypt.DesUtils;
import com.elvedor.android.encrypt.MD5Utils;
import com.elvedor.android.encrypt.RSAUtils;
import com.elvedor.android.protocol.ProtocolData.BaseProtocalData;
import com.elvedor.android.protocol.base.PayConst;
import com.elvedor.android.protocol.base.ResponseHandler;
import com.elvedor.android.protocol.login.LoginRequestManager;
import com.elvedor.android.protocol.login.LoginResponseManager;
import com.elvedor.android.protocol.login.SmallPayRequestInfo;
import com.elvedor.android.protocol.login.SmallPayRequestInfo.SmallPayRequestContent;
import com.elvedor.android.util.MResource;
import com.elvedor.android.util.PayConfigReader;
import com.elvedor.android.util.ToastHelper;
import com.elvedor.android.util.Utils;
import com.elvedor.android.widget.CustomDialog;
import com.qd.smreaderlt.R;

public class AccountActivity extends BaseActivity
{

    /**
     * Toggle state asked for by the last confirmed dialog: true for enable, false for disable. It
     * is written before the request is sent and read by mOnSmallPayListener to set or revert the
     * toggle.
     */
    Boolean                     mSmallToggleChecked = false;

    /**
     * Password-free limit for this screen, seeded from UserInfo. The enable dialog overwrites it
     * with the entered amount before sending, and it is copied back into UserInfo only when the
     * server reports success.
     */
    double                      mAvoidPasswordMoney = 0;

    /**
     * Its checked state starts as UserInfo.mAvoidPasswordStatus == 1 and is flipped by the user's
     * tap before any dialog opens, so the dialogs must restore it on cancel.
     */
    ToggleButton                mToggleButton;

    // 免密支付开启设置
    EditText                    mMoney;
    EditText                    mOkPassword;

    // 免密支付关闭设置
    EditText                    mCancelassword;

    TextView                    mModifyPayPwdTextView;

    View                        mPasswordPanel;

    View                        mNoPwdPayPanel;

    View                        mModifyPayPwdLayout;

    View                        mFindPayPwdLayout;

    View                        mModifyLoginPwdLayout;

    /**
     * Static, so it is shared by every instance of this activity. When it is true at onResume, the
     * screen is rebuilt from UserInfo and the flag is cleared.
     */
    public static boolean       mDataCleared        = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.adg_progress_dialog);

        // initView must run before initEvent and before anything reads mToggleButton or the
        // panels, since it assigns those fields.
        initView();
        initEvent();
        mAvoidPasswordMoney = UserInfo.getInstance().mAvoidPasswordMoney;
        mDataCleared = false;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Rebuilding here picks up UserInfo values that changed while the activity was in the
        // background. initEvent can safely run again because setOnClickListener replaces the
        // listener rather than adding a second one.
        if (mDataCleared)
        {
            initView();
            initEvent();
            mAvoidPasswordMoney = UserInfo.getInstance().mAvoidPasswordMoney;
            mDataCleared = false;
        }

    }

    private void initView()
    {
        mToggleButton = (ToggleButton) findViewById(R.string.softUpdate_label_askForUpdate);
        // Only status 1 counts as enabled; any other value leaves the toggle unchecked.
        if (UserInfo.getInstance().mAvoidPasswordStatus == 1)
        {
            mToggleButton.setChecked(true);
        }
        else
        {
            mToggleButton.setChecked(false);
        }
        mNoPwdPayPanel = findViewById(R.string.softUpdate_label_alreadyLast);
        mModifyPayPwdTextView = (TextView) findViewById(R.string.home_page);
        mModifyPayPwdLayout = findViewById(R.string.softUpdate_label_UpdateFail);
        mFindPayPwdLayout = findViewById(R.string.demo_line2);
        mModifyLoginPwdLayout = findViewById(R.string.exit);
        mPasswordPanel = findViewById(R.string.softUpdate_label_askForRepeatUpdate);
        TextView name = (TextView) findViewById(R.string.set_label_locationByGPS);
        name.setText(UserInfo.getInstance().mUserName);

        TextView level = (TextView) findViewById(R.string.set_label_nightTimeError);
        level.setText(String.valueOf(UserInfo.getInstance().mCurrentVipLevel) + " "
                + getString(R.id.bpush_progress_percent));
        // The balance is rounded to whole cents before display, so binary floating-point noise
        // does not reach the text. For example, 3.456 gives 345.6, which rounds to 346 and is
        // shown as "3.46".
        int totalMoney = (int) Math.round(UserInfo.getInstance().mAccountTotalMoney * 100);
        TextView money = (TextView) findViewById(R.string.set_device_busy);
        money.setText(String.format("%.2f", (double) totalMoney / 100));

        updateAccountInfo();
        updateNoPwdPayView();

        setTitle(getString(R.id.speek_choose_label));
    }

    /**
     * Switches the password rows on the account's open status and the pay password's status. When
     * mOpenAccountStatus is 0, every pay-related row is hidden. Otherwise the rows are shown and
     * the modify row's label depends on whether a pay password exists.
     */
    private void updateNoPwdPayView()
    {
        // The padding is captured first because setBackgroundResource can replace a view's padding
        // with the new drawable's padding. The saved values are written back after each background
        // change.
        int left = mModifyLoginPwdLayout.getPaddingLeft();
        int right = mModifyLoginPwdLayout.getPaddingRight();
        int top = mModifyLoginPwdLayout.getPaddingTop();
        int bottom = mModifyLoginPwdLayout.getPaddingBottom();

        if (UserInfo.getInstance().mOpenAccountStatus == 0)
        {
            mModifyLoginPwdLayout.setBackgroundResource(R.drawable.btn_edit_phone_selected);
            mModifyLoginPwdLayout.setPadding(left, top, right, bottom);
            mNoPwdPayPanel.setVisibility(View.GONE);
            mModifyPayPwdLayout.setVisibility(View.GONE);
            mFindPayPwdLayout.setVisibility(View.GONE);
        }
        else
        {
            mModifyLoginPwdLayout.setBackgroundResource(R.drawable.btn_edit_phone_selector);
            mModifyLoginPwdLayout.setPadding(left, top, right, bottom);
            mNoPwdPayPanel.setVisibility(View.VISIBLE);
            mModifyPayPwdLayout.setVisibility(View.VISIBLE);
            mFindPayPwdLayout.setVisibility(View.VISIBLE);
            // With no pay password yet (status 0), the modify row doubles as the set row, and the
            // find row is hidden because there is nothing to recover.
            if (UserInfo.getInstance().mPayPasswordStatus == 0)
            {// 未设置
                mModifyPayPwdTextView.setText(getString(R.id.speek_label));
                mFindPayPwdLayout.setVisibility(View.GONE);
            }
            else
            {// 已设置
                mModifyPayPwdTextView.setText(getString(R.id.book_shelf_list));
                mFindPayPwdLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Every view registered here shares onClickListener, which dispatches on the view id. The id
     * bound second has no case in that switch, so a click on it falls to default and does nothing.
     */
    private void initEvent()
    {
        findViewById(R.string.fontSetting_label_fontType).setOnClickListener(onClickListener);
        findViewById(R.string.softUpdate_label_alreadyLast).setOnClickListener(onClickListener);
        findViewById(R.string.softUpdate_label_askForUpdate).setOnClickListener(onClickListener);
        findViewById(R.string.softUpdate_label_UpdateFail).setOnClickListener(onClickListener);
        findViewById(R.string.demo_line2).setOnClickListener(onClickListener);
        findViewById(R.string.exit).setOnClickListener(onClickListener);
    }

    private android.view.View.OnClickListener onClickListener = new android.view.View.OnClickListener()
                                                              {
                                                                  @Override
                                                                  public void onClick(View v)
                                                                  {
                                                                      switch (v.getId())
                                                                      {
                                                                          case R.string.fontSetting_label_fontType:
                                                                          {
                                                                              recharge();
                                                                          }
                                                                          break;
                                                                          case R.string.softUpdate_label_askForUpdate:
                                                                          {
                                                                              toggleNoPwdPay();
                                                                          }
                                                                          break;
                                                                          case R.string.softUpdate_label_UpdateFail:
                                                                          {
                                                                              modifyPayPwd();
                                                                          }
                                                                          break;
                                                                          case R.string.demo_line2:
                                                                          {
                                                                              findPayPwd();
                                                                          }
                                                                          break;
                                                                          case R.string.exit:
                                                                          {
                                                                              modifyLoginPwd();
                                                                          }
                                                                          break;
                                                                          default:
                                                                              break;
                                                                      }
                                                                  }
                                                              };

    /**
     * Receives the small-pay response after toggleNoPwdPay registers it. A BaseProtocalData means
     * the server answered. Any other message is treated as an Integer code and passed to
     * showResponseInfo, and the toggle is left as it is.
     */
    private ResponseHandler.OnSmallPayListener mOnSmallPayListener = new ResponseHandler.OnSmallPayListener()
                                                                   {
                                                                       @Override
                                                                       public void OnSmallPay(Object msg)
                                                                       {
                                                                           if (msg instanceof BaseProtocalData)
                                                                           {
                                                                               BaseProtocalData baseData = (BaseProtocalData) msg;
                                                                               // On success the toggle is set to the requested
                                                                               // state and the local amount is committed to
                                                                               // UserInfo. On failure it is forced to the opposite,
                                                                               // undoing the user's tap. A disable request does not
                                                                               // change mAvoidPasswordMoney, so its success writes
                                                                               // the previously held amount back.
                                                                               if (baseData.result)
                                                                               {
                                                                                   mToggleButton
                                                                                           .setChecked(mSmallToggleChecked);
                                                                                   ToastHelper
                                                                                           .shortDefaultToast(R.id.ad_cancel);

                                                                                   UserInfo.getInstance().mAvoidPasswordMoney = mAvoidPasswordMoney;
                                                                               }
                                                                               else
                                                                               {
                                                                                   mToggleButton
                                                                                           .setChecked(!mSmallToggleChecked);
                                                                                   ToastHelper
                                                                                           .shortDefaultToast(baseData.errorMsg);
                                                                               }
                                                                           }
                                                                           else
                                                                           {
                                                                               showResponseInfo((Integer) msg);
                                                                           }
                                                                       }
                                                                   };

    /**
     * Opens the recharge screen, passing the user name as the order number and "0.0" as the
     * amount.
     */
    final void recharge()
    {
        Intent intent = new Intent(this, i91PayRechargeCenterActivity.class);
        intent.putExtra("payordernumber", UserInfo.getInstance().mUserName);
        intent.putExtra("paymoney", "0.0");
        intent.putExtra("paymerchandise", "金豆");
        startActivity(intent);
    }

    /**
     * Returns true only for a parsable amount from 0 up to the configured UpperLimit, inclusive at
     * both ends. An empty string or a non-numeric string returns false with no toast; the parse
     * exception is only printed. A negative value shows the too-few toast, formatted with 0.0. A
     * value above the limit shows the too-much toast, formatted with the limit itself. With a
     * limit of 200, "250" fails with that toast and "0" passes.
     */
    final boolean checkAvoidPasswordMoneyValid(String s)
    {
        if (!TextUtils.isEmpty(s))
        {
            try
            {
                double money = Double.parseDouble(s);

                double upperMoney = PayConfigReader.getInstance().mAvoidPasswrod.UpperLimit;
                if (money < 0)
                {
                    ToastHelper.shortDefaultToast(String.format(
                            getString(MResource.getIdByName(getApplication(), "string", "i91pay_input_money_too_few")),
                            0.0));
                }
                else if (money > upperMoney)
                {
                    ToastHelper.shortDefaultToast(String.format(
                            getString(MResource.getIdByName(getApplication(), "string", "i91pay_input_money_too_much")),
                            upperMoney));
                }
                else
                {
                    return true;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * The listener is registered on every tap, before a request can be sent, so the response is
     * routed to this activity. isChecked already reflects the tap: checked means the user wants to
     * enable the feature.
     */
    final void toggleNoPwdPay()
    {
        LoginResponseManager.getInstance().getResponseHandler().setSmallPayRegisterListener(mOnSmallPayListener);
        if (mToggleButton.isChecked())
            openNoPwdPay();
        else
            closeNoPwdPay();
    }

    /**
     * Builds and shows the enable dialog, which collects an amount and a password.
     */
    @SuppressWarnings("deprecation")
    private void openNoPwdPay()
    {
        View view = View.inflate(this, R.layout.filebrowser_title, null);
        final Dialog dialog = new CustomDialog(AccountActivity.this, view);

        mMoney = (EditText) view.findViewById(R.string.user_regard_afternoon);
        mOkPassword = (EditText) view.findViewById(R.string.user_regard_midnight);

        // If no pay password has been set (status 0), the prompt asks for the login password
        // instead. Either way the typed text is sent in the same mPayPassword field.
        if (UserInfo.getInstance().mPayPasswordStatus == 0)
            ((TextView) view.findViewById(R.string.user_regard_night))
                    .setText(MResource.getIdByName(getApplication(), "string", "i91pay_login_pwd"));
        else
            ((TextView) view.findViewById(R.string.user_regard_night))
                    .setText(MResource.getIdByName(getApplication(), "string", "i91pay_account_pay_pwd"));

        // The amount box is prefilled with the configured limit, truncated to an integer by the
        // cast, so 99.9 shows as "99".
        double defaultMoeny = PayConfigReader.getInstance().mAvoidPasswrod.UpperLimit;
        mMoney.setText("" + (int) defaultMoeny);
        mMoney.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                String money = s.toString();
                // A lone leading "0" is cleared at once so the amount cannot start with zero. The
                // setText call re-enters this watcher with an empty string, which fails the check,
                // so it does not loop.
                if (money.length() == 1 && money.equals("0"))
                {
                    mMoney.setText("");
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }

        });

        dialog.setOnKeyListener(new OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                // Back cancels the dialog without a request, so the toggle is returned to
                // unchecked here. Returning false lets the dialog still handle the key and close.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    mToggleButton.setChecked(false);
                }
                return false;
            }
        });

        dialog.setCanceledOnTouchOutside(false);
        Button positive = (Button) view.findViewById(R.string.next_page);
        Button negative = (Button) view.findViewById(R.string.label_customer_service_tel);

        positive.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before validation, so a later response for this dialog is read as an enable
                // request even if this click fails the checks below.
                mSmallToggleChecked = true;
                String money = mMoney.getText().toString();
                String okPassword = mOkPassword.getText().toString();
                // Checks run in order: empty amount, then empty password, then the range check.
                // Each failure shows one toast and keeps the dialog open.
                if (TextUtils.isEmpty(money))
                {
                    ToastHelper.shortDefaultToast(R.id.sortbyreadtime_tv);
                }
                else if (TextUtils.isEmpty(okPassword))
                {
                    ToastHelper.shortDefaultToast(R.id.bookshelf_nobook_wifi);
                }
                else if (checkAvoidPasswordMoneyValid(money))
                {
                    try
                    {
                        // The password is 3DES-CBC encrypted with the config's LocalKey, which is
                        // decoded from hex. The result is sent as a hex string. If encryption
                        // fails, a -1 code is shown and the method returns before any request or
                        // dismissal.
                        okPassword = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, okPassword.getBytes(),
                                RSAUtils.hexStringToBytes(PayConfigReader.getInstance().getPayConfigs().LocalKey)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        showResponseInfo(-1);
                        return;
                    }

                    // Parsing again is safe here because checkAvoidPasswordMoneyValid has just
                    // accepted the same string.
                    mAvoidPasswordMoney = Double.parseDouble(money);

                    // The enable request keeps whatever action id SmallPayRequestInfo sets by
                    // default, and mAvoidPassword is 1 with the entered limit.
                    SmallPayRequestInfo requestInfo = new SmallPayRequestInfo();
                    ((SmallPayRequestContent) requestInfo.Content).mUserID = UserInfo.getInstance().mUserID;
                    ((SmallPayRequestContent) requestInfo.Content).mAvoidPassword = 1;
                    ((SmallPayRequestContent) requestInfo.Content).mMoney = mAvoidPasswordMoney;
                    ((SmallPayRequestContent) requestInfo.Content).mPayPassword = okPassword;

                    LoginRequestManager.getInstance().requestSmallPay(requestInfo, AccountActivity.this);
                    // The dialog closes right after sending. The toggle stays checked until
                    // mOnSmallPayListener confirms it or reverts it.
                    dialog.dismiss();
                }
            }
        });

        negative.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Cancel undoes the tap that opened this dialog.
                mToggleButton.setChecked(false);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Builds and shows the disable dialog, which mirrors openNoPwdPay but asks only for a
     * password. Cancelling it by back or by the negative button re-checks the toggle.
     */
    private void closeNoPwdPay()
    {
        View view = View.inflate(this, R.layout.file_transfer_wait, null);
        final Dialog dialog = new CustomDialog(AccountActivity.this, view);
        mCancelassword = (EditText) view.findViewById(R.string.user_regard_morning);
        dialog.setOnKeyListener(new OnKeyListener()
        {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    mToggleButton.setChecked(true);
                }
                return false;
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        Button positive = (Button) view.findViewById(R.string.next_page);
        Button negative = (Button) view.findViewById(R.string.label_customer_service_tel);

        positive.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Marks this as a disable request for the response listener.
                mSmallToggleChecked = false;
                String cancelPassword = mCancelassword.getText().toString();
                if (TextUtils.isEmpty(cancelPassword))
                {
                    ToastHelper.shortDefaultToast(R.id.bookshelf_nobook_wifi);
                }
                else
                {
                    try
                    {
                        // Uses the same 3DES-with-LocalKey, hex-out encoding as the enable path,
                        // and the same -1 handling on failure.
                        cancelPassword = RSAUtils.bytesToHexString(DesUtils.des3EncodeCBC(null, cancelPassword
                                .getBytes(), RSAUtils.hexStringToBytes(PayConfigReader.getInstance().getPayConfigs().LocalKey)));
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        showResponseInfo(-1);
                        return;
                    }

                    SmallPayRequestInfo requestInfo = new SmallPayRequestInfo();
                    // The disable request overrides the header's action id, unlike the enable
                    // request. It sends mAvoidPassword 0 and amount 0 with the encrypted password.
                    requestInfo.RequestHeader.mActionID = 120003;
                    ((SmallPayRequestContent) requestInfo.Content).mUserID = UserInfo.getInstance().mUserID;
                    ((SmallPayRequestContent) requestInfo.Content).mAvoidPassword = 0;
                    ((SmallPayRequestContent) requestInfo.Content).mMoney = 0;
                    ((SmallPayRequestContent) requestInfo.Content).mPayPassword = cancelPassword;

                    LoginRequestManager.getInstance().requestSmallPay(requestInfo, AccountActivity.this);
                    dialog.dismiss();
                }
            }
        });

        negative.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                mToggleButton.setChecked(true);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Both pay-password pages load in WebViewActivity with the signed query built by
     * getPasswordUrl appended to their base URL.
     */
    final void modifyPayPwd()
    {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.id.book_shelf_list));
        intent.putExtra("url", this.getPasswordUrl(PayConst.URL_MODIFY_PAY_PASSWORD));
        startActivity(intent);
    }

    final void findPayPwd()
    {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.id.bookshelf_edit_complete_button));
        intent.putExtra("url", this.getPasswordUrl(PayConst.URL_FIND_PAY_PASSWORD));
        startActivity(intent);
    }

    /**
     * Opens the login-password page at a fixed address, with no token or checksum attached, unlike
     * the two pay-password pages.
     */
    final void modifyLoginPwd()
    {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", getString(R.id.bookshelf_title));
        intent.putExtra("url", "https://secure.example/Web/" + "getpassword" + ".htm?appid=4");
        startActivity(intent);
    }

    private void updateAccountInfo()
    {
    }

    /**
     * Appends a query with AppID, MerchantID, LoginToken, SessionId, Uin and an MD5 Checksum to
     * the given URL. The checksum covers the same values in that order, followed by the config's
     * LocalKey. LocalKey is hashed but never appears in the query. CallbackUrl is sent with an
     * empty value, and Header is always 0.
     */
    private String getPasswordUrl(String url)
    {
        String params = new String();
        String LoginToken = UserInfo.getInstance().mLoginToken;
        MD5Utils md5 = new MD5Utils();
        // Plain string concatenation joins the values with no separators, so the same fields must
        // be concatenated in the same order wherever this checksum is verified.
        String Checksum = String.valueOf(PayConst.APPID) + PayConst.MERCHANTID + LoginToken + PayConst.SessionID
                + UserInfo.getInstance().mUserID + PayConfigReader.getInstance().getPayConfigs().LocalKey;
        Checksum = md5.MD5_Encode(Checksum);

        params += "?AppID=";
        params += PayConst.APPID;
        params += "&MerchantID=";
        params += PayConst.MERCHANTID;
        params += "&LoginToken=";
        params += LoginToken;
        params += "&SessionId=";
        params += PayConst.SessionID;
        params += "&Uin=";
        params += UserInfo.getInstance().mUserID;
        params += "&Checksum=";
        params += Checksum;
        params += "&CallbackUrl=";
        params += "&Header=0";

        return url + params;
    }

    private String getRechargeUrl()
    {
        String params = new String();
        params += PayConst.URL_RECHARGECNTER;
        params += "?";
        params += "LoginToken=";
        params += UserInfo.getInstance().mLoginToken;
        params += "&";
        params += "PayFlag=";
        if (Utils.isAppInstalled(this, "com.alipay.android.app"))
            params += "1";
        else
            params += "0";

        return params;
    }

}
