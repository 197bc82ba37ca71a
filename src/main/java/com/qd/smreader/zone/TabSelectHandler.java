/*
 * Mirrors tab selection into the store activity's title label.
 */
package com.qd.smreader.zone;

/** The title bar shows the selected tab's title. */
final class TabSelectHandler implements StyleRequest {
    private final BookStoreActivity activity;

    TabSelectHandler(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(int index) {
        // Skips the update while the label or titles are unset, or when the index is past the last
        // title.
        if (activity.nameLabel != null && activity.tabTitles != null && index < activity.tabTitles.length) {
            activity.nameLabel.setText(activity.tabTitles[index]);
        }
    }
}
