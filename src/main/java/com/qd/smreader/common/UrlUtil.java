package com.qd.smreader.common;

import com.qd.smreader.ApplicationInit;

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
}
