/*
 * Sends caught throwables and messages to the Android log under one fixed tag, at warn, error or
 * debug level according to the method called.
 */
package com.qd.smreaderlib.util;

import android.util.Log;

/** Writes the app's caught errors and traces to the Android log. */
public final class ErrorLogger {
    private static final String TAG = "smreader";

    private ErrorLogger() {
    }

    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable t) {
        // The message is empty, so only the throwable's stack trace carries the detail.
        Log.e(TAG, "", t);
    }

    public static void warn(Throwable t) {
        Log.w(TAG, t);
    }

    public static void debug(Throwable t) {
        Log.d(TAG, "", t);
    }
}
