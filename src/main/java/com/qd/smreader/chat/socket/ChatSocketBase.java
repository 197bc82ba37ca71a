package com.qd.smreader.chat.socket;

/** Base of the chat connection; holds nothing of its own. */
public abstract class ChatSocketBase {
}
