/*
 * Carries a loaded cover bitmap and the view it belongs to, as the message object sent from
 * CoverLoadTask to RecommendHandler.
 */
package com.qd.smreader.bookread.text;

import android.graphics.Bitmap;

import com.qd.smreader.zone.style.view.StyleBookCoverView;

final class CoverResult {
    final RecommendPagerAdapter owner;
    StyleBookCoverView view;
    Bitmap cover;

    public CoverResult(RecommendPagerAdapter adapter, StyleBookCoverView view, Bitmap cover) {
        this.owner = adapter;
        this.view = view;
        this.cover = cover;
    }
}
