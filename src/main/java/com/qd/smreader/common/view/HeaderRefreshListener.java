package com.qd.smreader.common.view;

/** Pull-to-refresh of a RefreshGroup's header. */
public interface HeaderRefreshListener {
    /** The header was pulled far enough and released. */
    void onRefresh();

    /** The header is being pulled by dy pixels. */
    void onScrollChanged(int dy);
}
