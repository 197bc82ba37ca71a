package com.elvedor.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.elvedor.android.app.SmsRechargeResultActivity;

/** The SDK's preferences and small checks. */
public class Utils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("i91pay", Context.MODE_PRIVATE);
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "yyyy-MM-dd HH:mm:ss" shown as "MM-dd HH:mm". */
    public static String getTime(String dateTime, Context context) {
        return (dateTime != null && dateTime.length() >= 16) ? dateTime.substring(5, 16) : String.valueOf(dateTime);
    }

    /** "yyyy-MM-..." shown as "yyyy-MM". */
    public static String getMonth(String ordersDate, Context context) {
        return (ordersDate != null && ordersDate.length() >= 7) ? ordersDate.substring(0, 7) : String.valueOf(ordersDate);
    }

    public static boolean isConfigFileExist() {
        return PayConfigReader.configFile().exists();
    }

    public static String getStringValue(String key) {
        return prefs(ContextUtil.getContext()).getString(key, "");
    }

    public static void setStringValue(String key, String value) {
        prefs(ContextUtil.getContext()).edit().putString(key, value).commit();
    }

    public static boolean getHasLogined(Context context) {
        return prefs(context).getBoolean("hasLogined", false);
    }

    public static void setHasLogined(Context context, boolean logined) {
        prefs(context).edit().putBoolean("hasLogined", logined).commit();
    }

    /** The account info comes with each login; there is no separate service to start. */
    public static void startUpdateAccountInfoService(Context context) {
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean checkPhoneNumberValid(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    public static void hideSoftKeyPanel(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Remembers the pay type of the channel an order was last sent through. */
    public static void resetPayOrder(String payName, int payType) {
        setStringValue("lastpaytype", payName + ":" + payType);
    }

    /** Shows the server's message and the result screen, whose Back closes the pay screens. */
    public static void gotoPaySuccessActivity(String message, Activity activity) {
        ToastHelper.shortDefaultToast(message);
        activity.startActivityForResult(new Intent(activity, SmsRechargeResultActivity.class), 9113);
    }
}
