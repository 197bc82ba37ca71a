package com.qd.smreader.common.widget.pagedview;

/** Told when a PagedView shows another page. */
public interface OnPageChangeListener {
    void onPageChanged();
}
