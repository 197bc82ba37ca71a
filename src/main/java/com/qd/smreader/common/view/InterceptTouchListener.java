package com.qd.smreader.common.view;

import android.view.MotionEvent;

/** Set on a view that takes over the touches of its children; asked for each touch whether the view takes it. */
public interface InterceptTouchListener {
    boolean onInterceptTouchEvent(MotionEvent ev);
}
