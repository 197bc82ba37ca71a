/*
 * Acts as a ListView that registers itself as its own scroll listener and forwards the events.
 * Scroll state changes go to both the page listener and the chat listener, while scroll positions
 * go only to the page listener.
 */
package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/** The page list; its scrolling is told both to the page (loading more) and to the chat hint. */
public class StyleListView extends ListView implements AbsListView.OnScrollListener {
    private OnScrollListener scrollListener;
    private OnScrollListener chatScrollListener;

    public StyleListView(Context context) {
        this(context, null);
    }

    public StyleListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The call goes to super so that this view stays the listener ListView actually calls.
        // setOnScrollListener is overridden and only stores the page listener.
        super.setOnScrollListener(this);
    }

    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // The listener is stored instead of being registered, so the forwarding to both targets
        // stays in place.
        scrollListener = listener;
    }

    public void setOnChatScrollListener(ChatScrollListener listener) {
        chatScrollListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        if (chatScrollListener != null) {
            chatScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        // Position updates reach only the page listener; the chat listener is not called here.
        if (scrollListener != null) {
            scrollListener.onScroll(view, first, visible, total);
        }
    }
}
