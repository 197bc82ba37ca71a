package com.qd.smreader.bookshelf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.LruCache;

/**
 * Book covers of a given size: the image at the book's path when it decodes as one (an image
 * book), else a cover drawn with the book's name on a colour chosen by the name. With neither a
 * path nor a name it is the default cover, a plain grey one. Covers are cached by path, name and
 * size; callers must not recycle them.
 */
public final class CoverManager {
    private static final CoverManager instance = new CoverManager();
    private static final int[] COLORS = {0xFF3F6E9E, 0xFF7A4E8C, 0xFF3E8A5E, 0xFF9E6A2F, 0xFF8C3F4A};

    private final LruCache<String, Bitmap> cache = new LruCache<>(32);

    private CoverManager() {
    }

    public static CoverManager getInstance() {
        return instance;
    }

    public Bitmap loadCover(String path, String name, int width, int height) {
        width = Math.max(width, 1);
        height = Math.max(height, 1);
        String key = path + "|" + name + "|" + width + "x" + height;
        synchronized (cache) {
            Bitmap cached = cache.get(key);
            if (cached != null && !cached.isRecycled()) {
                return cached;
            }
        }
        Bitmap cover = null;
        if (!TextUtils.isEmpty(path)) {
            Bitmap image = BitmapFactory.decodeFile(path);
            if (image != null) {
                cover = Bitmap.createScaledBitmap(image, width, height, true);
            }
        }
        if (cover == null) {
            cover = drawCover(name, width, height);
        }
        synchronized (cache) {
            cache.put(key, cover);
        }
        return cover;
    }

    private static Bitmap drawCover(String name, int width, int height) {
        Bitmap cover = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cover);
        if (TextUtils.isEmpty(name)) {
            canvas.drawColor(Color.GRAY);
            return cover;
        }
        canvas.drawColor(COLORS[(name.hashCode() & 0x7fffffff) % COLORS.length]);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Math.max(height / 10f, 1f));
        paint.setTextAlign(Paint.Align.CENTER);
        String text = name.length() > 8 ? name.substring(0, 8) : name;
        canvas.drawText(text, width / 2f, height / 2f, paint);
        return cover;
    }
}
