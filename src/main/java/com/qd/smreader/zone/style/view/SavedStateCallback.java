package com.qd.smreader.zone.style.view;

import com.qd.smreader.common.pullover.PullRequest;

import java.util.concurrent.CountDownLatch;

/** The cached page behind a restored state; with no cache the state is dropped and the page loaded anew. */
final class SavedStateCallback extends DataCallback {
    private final CountDownLatch latch;

    SavedStateCallback(StyleLayout layout, CountDownLatch latch) {
        super(layout);
        this.latch = latch;
    }

    @Override
    public void onPulled(int id, Object data, PullRequest request) {
        super.onPulled(id, data, request);
        countDown();
    }

    @Override
    public void onError(int id, int code, PullRequest request) {
        StyleLayout.clearSavedState(layout);
        layout.refresh(true, false);
        countDown();
    }

    private void countDown() {
        if (latch != null) {
            latch.countDown();
        }
    }
}
