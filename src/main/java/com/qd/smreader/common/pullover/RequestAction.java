package com.qd.smreader.common.pullover;

/** Kind of server request: ACT is an "act=" API call. */
public enum RequestAction {
    ACT
}
