package com.qd.smreader.zone.router;

import android.net.Uri;

/** Maps a page href to its request id, the number of its "act" parameter. */
public final class ActionRouter {
    private ActionRouter() {
    }

    /** The act number, or -1 when the href names none. */
    public static int getActionId(String url) {
        if (url == null || url.startsWith("ndaction:")) {
            return -1;
        }
        try {
            String act = Uri.parse(url).getQueryParameter("act");
            return act == null ? -1 : Integer.parseInt(act);
        } catch (RuntimeException e) {
            return -1;
        }
    }
}
