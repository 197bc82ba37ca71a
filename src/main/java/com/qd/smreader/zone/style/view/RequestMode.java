package com.qd.smreader.zone.style.view;

/** PUSH: a new page over the current one; RESET: reload the current page; POP: back to the page before;
 * MORE: the next page of a paged list, added below the rows shown. */
public enum RequestMode {
    PUSH, RESET, POP, MORE
}
