package com.qd.smreader.common.pullover;

/** Result of a DataPullover request, called on the main thread. */
public interface DataPullListener {
    void onPulled(int id, Object data, PullRequest request);

    void onError(int id, int code, PullRequest request);
}
