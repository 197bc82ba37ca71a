package com.qd.smreader.bookshelf;

import android.widget.PopupWindow;

/** The shelf control loses its "popup shown" background when the sort popup closes. */
final class SortPopupDismissListener implements PopupWindow.OnDismissListener {
    private final BookshelfPanel panel;

    SortPopupDismissListener(BookshelfPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onDismiss() {
        panel.shelfControl.setBackgroundResource(0);
    }
}
