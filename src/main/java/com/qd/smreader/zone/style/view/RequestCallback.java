/*
 * Carries a page request from the layout until an nd-action has resolved to a url, then hands that
 * url to the layout's page loader.
 */
package com.qd.smreader.zone.style.view;

import com.qd.smreader.zone.router.ActionRouter;

import java.util.concurrent.CountDownLatch;

/** Loads the page an nd-action resolved to, with the request the layout made. */
public final class RequestCallback {
    private final StyleLayout layout;
    private final StyleRequest request;
    private final boolean isNeedNet;
    private final boolean hideLoading;
    private final CountDownLatch latch;

    RequestCallback(StyleLayout layout, StyleRequest request, boolean isNeedNet, boolean hideLoading, CountDownLatch latch) {
        this.layout = layout;
        this.request = request;
        this.isNeedNet = isNeedNet;
        this.hideLoading = hideLoading;
        this.latch = latch;
    }

    public void onResolved(String url) {
        // The action id is derived from the resolved url itself. The request, the network flag,
        // the loading flag and the latch pass through unchanged, and the argument slot after the
        // request is left null.
        StyleLayout.requestPageData(layout, ActionRouter.getActionId(url), url, request, null, isNeedNet, hideLoading, latch);
    }
}
