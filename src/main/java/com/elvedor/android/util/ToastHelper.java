/*
 * Shows short toasts through the application context of ContextUtil's context, so
 * ContextUtil.setContext must have been called first.
 */
package com.elvedor.android.util;

import android.widget.Toast;

/** Short toasts in the SDK's current context. */
public class ToastHelper {

    public static void shortDefaultToast(int resId) {
        shortDefaultToast(ContextUtil.getContext().getString(resId));
    }

    public static void shortDefaultToast(String text) {
        Toast.makeText(ContextUtil.getContext().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
