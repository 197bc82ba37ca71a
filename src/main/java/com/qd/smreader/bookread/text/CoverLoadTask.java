/*
 * Loads one book's cover on the adapter's loader thread at the adapter's cover size, stores it in
 * coverCache as a soft-referenced drawable under chooseCacheKey, and posts a CoverResult with what
 * 0 to the adapter's handler, which sets it on the view. An invalid bitmap ends the task early,
 * leaving the default cover and no cache entry.
 */
package com.qd.smreader.bookread.text;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.qd.smreader.bookshelf.CoverManager;
import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.zone.style.view.StyleBookCoverView;

import java.lang.ref.SoftReference;

final class CoverLoadTask implements Runnable {
    private final String bookPath;
    private final int index;
    private final StyleBookCoverView view;
    private final String bookName;
    final RecommendPagerAdapter owner;

    CoverLoadTask(RecommendPagerAdapter adapter, String bookPath, String bookName, int index, StyleBookCoverView view) {
        this.owner = adapter;
        this.bookPath = bookPath;
        this.bookName = bookName;
        this.index = index;
        this.view = view;
    }

    @Override
    public void run() {
        Bitmap drawable = CoverManager.getInstance().loadCover(bookPath, bookName,
                owner.coverWidth, owner.coverHeight);
        if (BitmapUtils.isInvalid(drawable)) {
            return;
        }

        owner.coverCache.put(RecommendPagerAdapter.chooseCacheKey(bookPath, bookName),
                new SoftReference<Drawable>(BitmapUtils.toDrawable(drawable)));
        // With no handler nothing is posted, but the cache entry still serves the next
        // createBookView for this book.
        if (owner.handler != null) {
            Message.obtain(owner.handler, 0, new CoverResult(owner, view, drawable)).sendToTarget();
        }
    }
}
