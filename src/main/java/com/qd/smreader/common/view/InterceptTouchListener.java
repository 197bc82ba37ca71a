package com.qd.smreader.common.view;

/** Set on a view that takes over the touches of its children. */
public interface InterceptTouchListener {
}
