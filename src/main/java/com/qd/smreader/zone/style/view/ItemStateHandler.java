package com.qd.smreader.zone.style.view;

/** Keeps a row's sub tab in the page's values, so it comes back with the page. */
final class ItemStateHandler implements StyleItemStateListener {
    private final StyleLayout layout;

    ItemStateHandler(StyleLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onItemStateChanged(int position, int subTabIndex) {
        layout.putInt(StyleLayout.subTabIndexKey(position), subTabIndex);
    }
}
