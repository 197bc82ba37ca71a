package com.qd.smreader.download;

/** The HTTP method of a request. */
public enum RequestMethod {
    get
}
