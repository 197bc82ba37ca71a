package com.qd.smreader.zone.ndaction;

import android.content.Intent;
import android.net.Uri;

import com.qd.smreader.bookread.text.TicketActivity;
import com.qd.smreader.util.CacheStore;
import com.qd.smreader.zone.ActionResultListener;
import com.qd.smreaderlib.util.ErrorLogger;

/** Runs the store's "ndaction:name(argument)" URLs; "url(address)" opens the address in a browser. */
public final class NdActionRunner {
    private NdActionRunner() {
    }

    /** The argument of "ndaction:name(argument)", or null when url is not that action. */
    static String argumentOf(String url, String name) {
        String prefix = "ndaction:" + name + "(";
        if (url != null && url.startsWith(prefix) && url.endsWith(")")) {
            return url.substring(prefix.length(), url.length() - 1);
        }
        return null;
    }

    /** Tells the listener whether the action was run. */
    public static void execute(String url, ActionResultListener listener) {
        boolean done = false;
        String address = argumentOf(url, "url");
        if (address != null) {
            try {
                listener.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
                done = true;
            } catch (RuntimeException e) {
                ErrorLogger.error(e);
            }
        }
        // "monthticket(restype=5&resid=42)" opens the month-ticket vote for that book.
        String ticket = argumentOf(url, "monthticket");
        if (ticket != null) {
            Uri query = Uri.parse("?" + ticket);
            listener.getActivity().startActivity(new Intent(listener.getActivity(), TicketActivity.class)
                    .putExtra("resType", query.getQueryParameter("restype")).putExtra("resId", query.getQueryParameter("resid")));
            done = true;
        }
        // "readbook(/Service/Api.ashx?act=5011&resid=42&restype=5)" opens that book's text in the reader.
        if (argumentOf(url, "readbook") != null) {
            CacheStore.openLink(listener.getActivity(), url);
            done = true;
        }
        listener.onResult(url, done);
    }
}
