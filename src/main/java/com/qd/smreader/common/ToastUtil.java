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

    /** The text of resId formatted with arg (a string like "At most %1$d characters"); a text without a format ignores arg. */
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

    /** A text toast at gravity (0 leaves the default place); empty text shows nothing. */
    public static void show(final String text, final int gravity, final int duration) {
        if (text == null || text.length() == 0) {
            return;
        }
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(ApplicationInit.appContext, text, duration);
                if (gravity != 0) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
