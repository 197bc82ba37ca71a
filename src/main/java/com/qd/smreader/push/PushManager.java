package com.qd.smreader.push;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.download.DownloadNetworkUtil;
import com.qd.smreader.download.RequestMethod;
import com.qd.smreader.zone.push.ChapterPushStore;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * New-chapter push for books. Subscribing or unsubscribing a book is a request to the content server
 * (ApplicationInit.baseUrl), which keeps the subscriptions:
 *
 *   GET {baseUrl}/push/chapter?clientid={client id}&resid={resource id}&restype={type}&subscribe={1|0}
 *   answer (JSON): {"resultState": 10000, "subscribed": true|false}
 *
 * resultState 10000 means done, and "subscribed" is the book's state on the server afterwards, which
 * ChapterPushStore then keeps. The push client id is a stand-in for a push service's id: a random id
 * made once and kept in the app's preferences.
 */
public final class PushManager {
    private static final HashMap<String, List<PushStateCallback>> callbacks = new HashMap<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PushManager() {
    }

    public static String getClientId() {
        android.content.SharedPreferences prefs =
                ApplicationInit.appContext.getSharedPreferences("push", Context.MODE_PRIVATE);
        String id = prefs.getString("clientId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("clientId", id).apply();
        }
        return id;
    }

    public static boolean isPushEnabled(String resourceId) {
        return ChapterPushStore.isSubscribed(resourceId);
    }

    /** callback is told on the main thread each time the book's push state is set. */
    public static void addCallback(String resourceId, PushStateCallback callback) {
        synchronized (callbacks) {
            List<PushStateCallback> list = callbacks.get(resourceId);
            if (list == null) {
                list = new ArrayList<>();
                callbacks.put(resourceId, list);
            }
            if (!list.contains(callback)) {
                list.add(callback);
            }
        }
    }

    /**
     * Asks the server to subscribe (enabled) or unsubscribe the book, off the main thread. Then
     * callback and the book's registered callbacks are told the book's state on the main thread:
     * the server's answer, or the state kept before when the request failed. activity is the screen
     * asking (BaseActivity's caller; may be null) and is not needed for the request.
     */
    public static void setPushEnabled(Activity activity, final boolean enabled, final PushStateCallback callback,
            final String resourceId, final int resourceType) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean state = ChapterPushStore.isSubscribed(resourceId);
                try {
                    String url = ApplicationInit.baseUrl + "/push/chapter?clientid=" + encode(getClientId())
                            + "&resid=" + encode(resourceId) + "&restype=" + resourceType
                            + "&subscribe=" + (enabled ? 1 : 0);
                    JSONObject answer;
                    try (InputStream in = DownloadNetworkUtil.create(RequestMethod.get).openStream(url)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        in.transferTo(out);
                        answer = new JSONObject(out.toString("UTF-8"));
                    }
                    if (answer.optInt("resultState") == 10000) {
                        state = answer.optBoolean("subscribed", enabled);
                        ChapterPushStore.setSubscribed(resourceId, state);
                    }
                } catch (Exception e) {
                    // The state kept before stays.
                }
                final boolean result = state;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyState(callback, resourceId, result);
                    }
                });
            }
        }, "PushManager").start();
    }

    private static void notifyState(PushStateCallback callback, String resourceId, boolean state) {
        if (callback != null) {
            callback.onPushChecked(state);
        }
        List<PushStateCallback> list;
        synchronized (callbacks) {
            list = callbacks.containsKey(resourceId) ? new ArrayList<>(callbacks.get(resourceId)) : null;
        }
        if (list != null) {
            for (PushStateCallback registered : list) {
                if (registered != callback) {
                    registered.onPushChecked(state);
                }
            }
        }
    }

    private static String encode(String value) throws java.io.UnsupportedEncodingException {
        return URLEncoder.encode(value != null ? value : "", "UTF-8");
    }
}
