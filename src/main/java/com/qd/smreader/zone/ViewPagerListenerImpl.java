package com.qd.smreader.zone;

import com.qd.smreader.zone.style.view.ViewPagerListener;

/** Keeps the activity's selected index on the page shown. */
final class ViewPagerListenerImpl implements ViewPagerListener {
    private final BookStoreActivity activity;

    ViewPagerListenerImpl(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int index) {
        activity.selectedIndex = index;
    }
}
