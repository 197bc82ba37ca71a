package com.qd.smreader.chat.model;

import java.io.Serializable;

/** A chat room of the room list. */
public class ChatRoom implements Serializable {
    private static final long serialVersionUID = 1L;
}
