/*
 * Joins the parts of each received SMS and passes the text to the single static listener set by
 * setmOnReceiveSmsListener; when no listener is set, or the text is empty, the message is dropped.
 */
package com.elvedor.android.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

/** Receives SMS (declared in the manifest) and hands the text to the registration screen. */
public class SmsReceiver extends BroadcastReceiver {

    public interface OnReceiveSmsListener {
        void onReceive(Object data);
    }

    /**
     * Static, so only the most recently set listener receives messages, and it stays set until it
     * is replaced.
     */
    private static OnReceiveSmsListener sListener;

    public static void setmOnReceiveSmsListener(OnReceiveSmsListener listener) {
        sListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        StringBuilder body = new StringBuilder();
        // A long SMS arrives as several parts, which are appended in order into one body.
        for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
            body.append(message.getMessageBody());
        }
        if (sListener != null && body.length() > 0) {
            sListener.onReceive(body.toString());
        }
    }
}
