/*
 * Runs on the handler's Looper and sets a loaded cover on its view; messages without a
 * CoverResult, invalid bitmaps and results with no view are ignored, so such a cover is simply
 * dropped.
 */
package com.qd.smreader.bookread.text;

import android.os.Handler;
import android.os.Message;

import com.qd.smreader.common.BitmapUtils;

final class RecommendHandler extends Handler {
    final RecommendPagerAdapter owner;

    RecommendHandler(RecommendPagerAdapter adapter) {
        owner = adapter;
    }

    @Override
    public void handleMessage(Message msg) {
        if ((msg.obj == null) || !(msg.obj instanceof CoverResult)) {
            return;
        }

        CoverResult result = (CoverResult) msg.obj;
        if (BitmapUtils.isInvalid(result.cover)) {
            return;
        }
        if (result.view != null) {
            result.view.setBookCover(BitmapUtils.toDrawable(result.cover));
        }
    }
}
