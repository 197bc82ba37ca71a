package com.qd.smreader.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.qd.smreader.ApplicationInit;

/** Short toasts, posted to the main thread so background callers may use them too. */
public final class ToastUtil {
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private ToastUtil() {
    }

    public static void show(final int resId) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationInit.appContext, resId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** The text of resId formatted with arg (a string like "At most %1$d characters"). */
    public static void show(final int resId, final int arg) {
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ApplicationInit.appContext, ApplicationInit.appContext.getString(resId, arg),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId) {
        show(resId);
    }
}
