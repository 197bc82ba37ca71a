package com.qd.smreader.common.pullover;

/** What a caller attaches to a pull; handed back with the result. */
public class PullRequest {
    public int flag;
}
