package com.qd.smreader.common.view;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qd.smreader.util.CacheStore;

/** The frame of a book cover: the cover image, with a gap (the spacing) under it. */
public class BookCoverLayout extends FrameLayout {
    /** The space (px) left and right of each cover. */
    public static int margin = CacheStore.dipToPx(4);

    final ImageView coverView;

    public BookCoverLayout(Context context) {
        super(context);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coverView);
    }

    public ImageView getCoverView() {
        return coverView;
    }

    /** The gap (px) between the cover and what follows it. */
    public void setSpacing(int spacing) {
        setPadding(0, 0, 0, spacing);
    }
}
