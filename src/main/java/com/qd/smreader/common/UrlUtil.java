package com.qd.smreader.common;

import android.content.Context;
import android.net.Uri;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.zone.sessionmanage.SessionManager;

/** Turns the server's relative hrefs ("/Service/...") into full URLs on the configured server. */
public final class UrlUtil {
    private UrlUtil() {
    }

    public static String buildUrl(String url) {
        if (url != null && url.startsWith("/")) {
            return ApplicationInit.baseUrl + url;
        }
        return url;
    }

    /** Content is served by the same server; there is no separate CDN host. */
    public static String toCdnUrl(String url) {
        return buildUrl(url);
    }

    /** A request to the server: the href on the server, with the reader's user id added to its query. */
    public static String buildRequestUrl(String url) {
        String full = buildUrl(url);
        return full + (full.indexOf('?') < 0 ? "?" : "&") + "userid=" + Uri.encode(SessionManager.getUserId());
    }

    /** A page to show in the in-app browser: a relative href is taken on the server. */
    public static String buildVisitUrl(Context context, String url) {
        return buildUrl(url == null ? null : url.trim());
    }
}
