package com.qd.smreader.zone.style.view;

import android.view.View;

/** The error view's reload button loads the page again from the server. */
final class ReloadClickListener implements View.OnClickListener {
    private final StyleLayout layout;

    ReloadClickListener(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.refresh(true, false);
    }
}
