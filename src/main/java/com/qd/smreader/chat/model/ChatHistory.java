package com.qd.smreader.chat.model;

import java.io.Serializable;

/** A room's cached history. */
public class ChatHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean hasMore;

    public boolean hasMore() {
        return hasMore;
    }
}
