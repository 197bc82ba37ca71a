package com.qd.smreader.favorite;

/** Told when the reading history in FavoriteDatabase has changed. */
public interface FavoriteObserver {
    void onDataChanged();
}
