package com.qd.smreader.zone.style.view;

import com.qd.smreader.zone.router.ActionRouter;

/** A page href opens in the same layout (pushing the current page); other hrefs go to the host's listener. */
final class StyleClickHandler implements StyleClickListener {
    private final StyleLayout layout;
    private final StyleClickListener listener;

    StyleClickHandler(StyleLayout layout, StyleClickListener listener) {
        this.layout = layout;
        this.listener = listener;
    }

    @Override
    public void onStyleClick(String href) {
        if (ActionRouter.getActionId(href) != -1) {
            layout.loadUrl(href);
        } else if (listener != null) {
            listener.onStyleClick(href);
        }
    }
}
