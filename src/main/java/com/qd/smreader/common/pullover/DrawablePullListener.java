package com.qd.smreader.common.pullover;

import android.graphics.drawable.Drawable;

/** Result of an AvatarPullover image request, called on the main thread. */
public interface DrawablePullListener {
    void onPulled(int type, Drawable drawable, String url);
}
