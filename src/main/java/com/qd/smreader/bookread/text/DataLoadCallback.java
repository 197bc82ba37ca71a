package com.qd.smreader.bookread.text;

import java.util.ArrayList;

/** Told on the main thread when a load starts and what it loaded (null when it failed). */
interface DataLoadCallback {
    void onLoadStart();

    void onDataLoaded(ArrayList<?> list);
}
