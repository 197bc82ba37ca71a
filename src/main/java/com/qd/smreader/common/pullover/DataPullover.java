package com.qd.smreader.common.pullover;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.qd.netprotocol.NdDataHelper;
import com.qd.smreader.ApplicationInit;
import com.qd.smreaderlib.util.ErrorLogger;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Fetches the server's JSON answers over HTTP GET on a background thread, keeps each answer in a
 * cache file, and hands the parsed data (built with the data class's (JSONObject) constructor) to
 * the listener on the main thread.
 */
public class DataPullover {
    /** Error codes given to DataPullListener.onError. */
    public static final int ERROR_NET = 1;
    public static final int ERROR_NO_CACHE = 2;

    /** Pull threads do not keep the process alive. */
    static final ThreadFactory DAEMON = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "pull");
            thread.setDaemon(true);
            return thread;
        }
    };

    private final ExecutorService executor = Executors.newCachedThreadPool(DAEMON);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    /** The cache file of one request: action, id, url and values each make it distinct. */
    public static String getCachePath(RequestAction action, int id, String url, ContentValues values, Class<?> dataClass) {
        String name = action + "_" + id + "_" + Integer.toHexString(String.valueOf(url).hashCode()) + "_"
                + Integer.toHexString(String.valueOf(values).hashCode()) + "_" + dataClass.getSimpleName();
        return new File(ApplicationInit.appContext.getCacheDir(), "pull/" + name).getPath();
    }

    public static String makeCacheKey(RequestAction action, int id, String url, ContentValues values, Class<?> dataClass) {
        return getCachePath(action, id, url, values, dataClass);
    }

    /** Reads only the cache file; onError(ERROR_NO_CACHE) when there is none. */
    public void pullCache(final RequestAction action, final int id, final Class<?> dataClass, final PullRequest request,
            final String cachePath, boolean async, final DataPullListener listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object data = readCache(cachePath, dataClass);
                deliver(id, data, data == null ? ERROR_NO_CACHE : 0, request, listener, null);
            }
        });
    }

    /** Always asks the server (async: the answer comes on the main thread either way); the answer is cached at cachePath when given. */
    public void pullData(RequestAction action, int id, String url, Class<?> dataClass, PullRequest request,
            String cachePath, DataPullListener listener, boolean async) {
        pull(action, id, url, dataClass, request, cachePath, listener, true, null);
    }

    /**
     * Unless isNeedNet, a cached answer is delivered and the network is not asked; otherwise (or with
     * no cache) the server is asked and its answer cached. The latch counts down after delivery.
     */
    public void pull(final RequestAction action, final int id, final String url, final Class<?> dataClass,
            final PullRequest request, final String cachePath, final DataPullListener listener, final boolean isNeedNet,
            final CountDownLatch latch) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object data = isNeedNet ? null : readCache(cachePath, dataClass);
                if (data == null) {
                    try {
                        String text = get(url);
                        data = parse(text, dataClass);
                        if (cachePath != null) {
                            File file = new File(cachePath);
                            file.getParentFile().mkdirs();
                            try (FileOutputStream out = new FileOutputStream(file)) {
                                out.write(text.getBytes(StandardCharsets.UTF_8));
                            }
                        }
                    } catch (Exception e) {
                        ErrorLogger.error(e);
                        data = null;
                    }
                }
                deliver(id, data, ERROR_NET, request, listener, latch);
            }
        });
    }

    public void release() {
        released = true;
        executor.shutdownNow();
    }

    private void deliver(final int id, final Object data, final int code, final PullRequest request,
            final DataPullListener listener, final CountDownLatch latch) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!released && listener != null) {
                    if (data != null) {
                        listener.onPulled(id, data, request);
                    } else {
                        listener.onError(id, code, request);
                    }
                }
                if (latch != null) {
                    latch.countDown();
                }
            }
        });
    }

    private static Object readCache(String cachePath, Class<?> dataClass) {
        try {
            if (cachePath != null && new File(cachePath).exists()) {
                return parse(new String(Files.readAllBytes(new File(cachePath).toPath()), StandardCharsets.UTF_8), dataClass);
            }
        } catch (Exception e) {
            ErrorLogger.error(e);
        }
        return null;
    }

    private static Object parse(String text, Class<?> dataClass) throws Exception {
        return dataClass.getConstructor(JSONObject.class).newInstance(new JSONObject(text));
    }

    static byte[] download(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        try {
            return NdDataHelper.readBytes(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String get(String url) throws Exception {
        return new String(download(url), StandardCharsets.UTF_8);
    }
}
