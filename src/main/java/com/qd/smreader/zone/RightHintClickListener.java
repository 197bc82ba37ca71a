package com.qd.smreader.zone;

import android.view.View;

import com.qd.smreader.zone.style.view.StyleLayout;

/** The sign-in button opens the sign-in page in the current tab, scrolled to the sign-in or reward row. */
final class RightHintClickListener implements View.OnClickListener {
    /** The sign-in page's action. */
    static final int ACT_SIGN_IN = 5004;
    private final BookStoreActivity activity;

    RightHintClickListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        StyleLayout page = activity.tabController == null ? null : activity.tabController.getCurrentPage();
        if (page != null) {
            page.setModelCode(1);
            page.loadUrl(BaseStyleActivity.hrefPrefix + ACT_SIGN_IN);
        }
    }
}
