package com.qd.smreader.util.event;

import android.graphics.ColorFilter;

/** A view whose colours follow the reading mode. */
public interface Refreshable {
    void setColorFilter(ColorFilter colorFilter);
}
