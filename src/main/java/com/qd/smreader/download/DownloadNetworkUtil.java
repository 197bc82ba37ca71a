/*
 * Opens HTTP connections with a chosen method and fixed timeouts, and reports the device's current
 * network through the app-wide context. create fixes the method for an instance. openStream sends
 * the request, waits for the status, and hands back the body only when the status is below 400.
 * The static checks read the active network from ConnectivityManager and treat a missing service
 * or no active network as offline.
 */
package com.qd.smreader.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qd.smreader.ApplicationInit;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/** The network state, and requests whose answer is read as a stream. */
public final class DownloadNetworkUtil {
    /**
     * The same limit is used for both connecting and reading.
     */
    private static final int TIMEOUT_MS = 15000;

    private final RequestMethod method;

    private DownloadNetworkUtil(RequestMethod method) {
        this.method = method;
    }

    public static DownloadNetworkUtil create(RequestMethod method) {
        return new DownloadNetworkUtil(method);
    }

    /** Sends the request and returns the answer's body; the caller closes it. An HTTP error status throws. */
    public InputStream openStream(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // The enum constants are lowercase, so they are upper-cased to "GET"; Locale.ROOT keeps
        // the case mapping independent of the device language.
        connection.setRequestMethod(method.name().toUpperCase(Locale.ROOT));
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        // This sends the request and blocks until the status arrives; a timeout throws
        // SocketTimeoutException, which is an IOException.
        int status = connection.getResponseCode();
        if (status >= 400) {
            // The connection is dropped here because the caller gets no stream it could close.
            connection.disconnect();
            throw new IOException("HTTP " + status + " from " + url);
        }
        // The caller now owns the stream. The connection is not disconnected here.
        return connection.getInputStream();
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork() {
        ConnectivityManager manager = (ConnectivityManager) ApplicationInit.appContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    public static boolean isWifiConnected() {
        NetworkInfo info = activeNetwork();
        // Only a connected Wi-Fi network counts, so on mobile data this returns false while
        // isNetworkAvailable returns true.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
