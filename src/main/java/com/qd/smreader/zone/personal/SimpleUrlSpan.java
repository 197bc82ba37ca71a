/*
 * Lets a caller react to link taps in text without subclassing: the span keeps its URL and passes
 * it, with the tapped view, to one listener.
 */
package com.qd.smreader.zone.personal;

import android.text.style.ClickableSpan;
import android.view.View;

/** A link in text that hands its URL to a listener. */
public class SimpleUrlSpan extends ClickableSpan {
    public interface OnUrlClickListener {
        void onClick(String url, View view);
    }

    private final String url;
    private final OnUrlClickListener listener;

    public SimpleUrlSpan(String url, OnUrlClickListener listener) {
        this.url = url;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        // A null listener makes the link do nothing.
        if (listener != null) {
            listener.onClick(url, widget);
        }
    }
}
