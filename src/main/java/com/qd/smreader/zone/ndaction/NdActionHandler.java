package com.qd.smreader.zone.ndaction;

import com.qd.smreader.zone.style.view.RequestCallback;

/** Nd-actions that stand for a page: "ndaction:readbyte(href)" loads href's page in place. */
public final class NdActionHandler {
    private NdActionHandler() {
    }

    /** True when url was such an action and its page was requested through the callback. */
    public static boolean handle(String url, RequestCallback callback) {
        String href = NdActionRunner.argumentOf(url, "readbyte");
        if (href == null) {
            return false;
        }
        callback.onResolved(href);
        return true;
    }
}
