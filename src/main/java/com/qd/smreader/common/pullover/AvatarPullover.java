/*
 * Loads images by URL on a pool of daemon threads and keeps each decoded one in an in-memory map
 * keyed by the URL as given. pullDrawable(url, type, listener) is the core: a cache hit is
 * delivered at once, and a miss downloads, decodes, caches and posts the result to the main
 * thread. The list-row and ViewHolder variants wrap it, check that the view still wants the image,
 * and cut a scaled copy to a circle with BitmapUtils. release stops the pool and silences
 * deliveries still pending.
 */
package com.qd.smreader.common.pullover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import android.widget.AbsListView;
import android.widget.ImageView;

import com.qd.smreader.ApplicationInit;
import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.zone.personal.adapter.ViewHolder;
import com.qd.smreaderlib.util.ErrorLogger;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches images by URL (a relative one is on the content server) on a background thread and keeps
 * them in memory by URL.
 */
public class AvatarPullover {
    /**
     * Keyed by the url before it is resolved, so a relative and an absolute href for one image are
     * stored apart; every access locks the map, because writes come from pool threads.
     */
    private final HashMap<String, Drawable> cache = new HashMap<String, Drawable>();
    private final ExecutorService executor = Executors.newCachedThreadPool(DataPullover.DAEMON);
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it is read inside main-thread callbacks while release may run on another
     * thread.
     */
    private volatile boolean released;

    /** The image already fetched for url, or null. */
    public Drawable getDrawable(String url) {
        synchronized (cache) {
            return cache.get(url);
        }
    }

    /** Fetches url (unless cached) and hands the drawable, or null on failure, to the listener. */
    public void pullDrawable(final String url, final int type, final DrawablePullListener listener) {
        // A hit calls the listener synchronously on the current thread, before pullDrawable
        // returns; only misses go through the main-thread handler.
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
                    // A leading slash puts the href on the configured server, for example "/a.png"
                    // becomes the base URL followed by "/a.png"; the cache still stores the
                    // original url.
                    byte[] bytes = DataPullover.download(UrlUtil.buildUrl(url));
                    // Bytes that do not decode give a null bitmap, so nothing is cached and the
                    // listener receives null, just as when the download throws.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(ApplicationInit.appContext.getResources(), bitmap);
                        synchronized (cache) {
                            cache.put(url, drawable);
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.error(e);
                }
                final Drawable result = drawable;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A release between the download and this post suppresses the callback;
                        // the fetched drawable may still have been cached.
                        if (!released) {
                            listener.onPulled(type, result, url);
                        }
                    }
                });
            }
        });
    }

    /** The image already fetched for url, or null; key names the kind of image. */
    public Drawable getAvatarDrawable(String key, String url) {
        // key is not used; the lookup is by url alone.
        return getDrawable(url);
    }

    public Drawable getCachedDrawable(String url) {
        return getDrawable(url);
    }

    /** Fetches an avatar for a list row; it is set only if the row still shows that position. */
    public void pullAvatarDrawable(final AbsListView list, final int position, final ImageView view, String key,
            String url, final ImageSize size) {
        // With no url, nothing is fetched and the view is left as it is.
        if (url == null || url.isEmpty()) {
            return;
        }
        pullDrawable(url, 0, new DrawablePullListener() {
            @Override
            public void onPulled(int type, Drawable drawable, String url) {
                // getPositionForView gives INVALID_POSITION only when the view is no longer in the
                // list; the position argument is never compared.
                if (drawable instanceof BitmapDrawable && list.getPositionForView(view) != AbsListView.INVALID_POSITION) {
                    // Scaled to size first, then cut to a circle of the same size and set as the
                    // background; the cached drawable itself is not changed.
                    Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size.width, size.height, true);
                    view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), BitmapUtils.createAvatarBitmap(bitmap, size.width, size.height)));
                }
            }
        });
    }

    /** Fetches the holder's image into its image view, unless it already shows; loadingRes shows meanwhile. */
    public void pullDrawable(Context context, final ViewHolder holder, int loadingRes, boolean avatar) {
        // Once isDrawableShowed is true the holder is skipped, so rebinding it does not fetch
        // again.
        if (holder == null || holder.imageView == null || holder.isDrawableShowed || holder.imageUrl == null
                || holder.imageUrl.isEmpty()) {
            return;
        }
        if (loadingRes != 0) {
            holder.imageView.setImageResource(loadingRes);
        }
        // Captured now, so that a holder rebound to another image before delivery can be told
        // apart.
        final String wanted = holder.imageUrl;
        pullDrawable(wanted, 0, new DrawablePullListener() {
            @Override
            public void onPulled(int type, Drawable drawable, String url) {
                // A failed fetch leaves the loading image in place; a holder whose imageUrl has
                // changed ignores this result.
                if (drawable == null || !wanted.equals(holder.imageUrl)) {
                    return;
                }
                // With imageShape the image becomes a circular background of that size; without it
                // the cached drawable instance itself is set as the image.
                if (holder.imageShape != null && drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(),
                            holder.imageShape.width, holder.imageShape.height, true);
                    holder.imageView.setBackgroundDrawable(new BitmapDrawable(holder.imageView.getResources(),
                            BitmapUtils.createAvatarBitmap(bitmap, holder.imageShape.width, holder.imageShape.height)));
                } else {
                    holder.imageView.setImageDrawable(drawable);
                }
                holder.isDrawableShowed = true;
            }
        });
    }

    /** Drops the fetches not started yet. */
    public void clearRequests() {
        // Only tasks still waiting in the pool's queue are dropped; downloads already running
        // carry on and still deliver.
        if (executor instanceof java.util.concurrent.ThreadPoolExecutor) {
            ((java.util.concurrent.ThreadPoolExecutor) executor).getQueue().clear();
        }
    }

    public void clearCache() {
        synchronized (cache) {
            cache.clear();
        }
    }

    public void release() {
        // Set before shutdownNow, so callbacks already posted to the main thread see it and stay
        // silent.
        released = true;
        executor.shutdownNow();
        synchronized (cache) {
            cache.clear();
        }
    }
}
