package com.qd.smreader.zone.style.view;

/** A row's "more" link opens its page in the layout. */
final class MoreHandler implements StyleLayoutMoreListener {
    private final StyleLayout layout;

    MoreHandler(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onMore(String href) {
        layout.styleClickListener.onStyleClick(href);
    }
}
