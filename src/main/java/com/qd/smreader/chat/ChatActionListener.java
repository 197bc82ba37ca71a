/*
 * Callback contract for a chat action's prepare, complete and cancel stages, each given the
 * sender.
 */
package com.qd.smreader.chat;

public interface ChatActionListener {
    void onPrepare(Object sender);

    void onComplete(Object sender);

    void onCancel(Object sender);
}
