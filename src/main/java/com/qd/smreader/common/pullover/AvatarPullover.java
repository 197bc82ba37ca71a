package com.qd.smreader.common.pullover;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.zone.personal.adapter.ViewHolder;
import com.qd.smreaderlib.util.ErrorLogger;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches images by URL on a background thread and keeps them in memory by URL. */
public class AvatarPullover {
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
    private final ExecutorService executor = Executors.newCachedThreadPool(DataPullover.DAEMON);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile boolean released;

    /** The image already fetched for url, or null. */
    public Drawable getDrawable(String url) {
        synchronized (cache) {
            return cache.get(url);
        }
    }

    /** Fetches url (unless cached) and hands the drawable, or null on failure, to the listener. */
    public void pullDrawable(final String url, final int type, final DrawablePullListener listener) {
        Drawable cached = getDrawable(url);
        if (cached != null) {
            listener.onPulled(type, cached, url);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Drawable drawable = null;
                try {
                    byte[] bytes = DataPullover.download(url);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
                        synchronized (cache) {
                            cache.put(url, drawable);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.e(e);
                }
                final Drawable result = drawable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            listener.onPulled(type, result, url);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fetches holder.imageUrl (a server href or a full URL) into holder.imageView, as its background
     * when asBackground; on failure defaultRes shows (0: none). Skipped once the holder took another URL.
     */
    public void pullDrawable(String key, final ViewHolder holder, final int defaultRes, final boolean asBackground) {
        final String url = holder.imageUrl;
        pullDrawable(UrlUtil.buildUrl(url), 0, new DrawablePullListener() {
            @Override
            public void onPulled(int type, Drawable drawable, String pulledUrl) {
                if (holder.imageView == null || url == null || !url.equals(holder.imageUrl)) {
                    return;
                }
                holder.isDrawableShowed = drawable != null;
                if (drawable == null && defaultRes == 0) {
                    return;
                } else if (drawable == null) {
                    drawable = holder.imageView.getResources().getDrawable(defaultRes);
                }
                if (asBackground) {
                    holder.imageView.setBackgroundDrawable(drawable);
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
            }
        });
    }

    public void release() {
        released = true;
        executor.shutdownNow();
        synchronized (cache) {
            cache.clear();
        }
    }
}
