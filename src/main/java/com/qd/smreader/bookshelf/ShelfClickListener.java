/*
 * Routes taps from the bookshelf header and its sort popup. A sort row writes its sort constant to
 * SettingManager. Every id except the shelf control, including the exit row and unknown ids, ends
 * by dismissing panel.sortPopup.
 */
package com.qd.smreader.bookshelf;

import android.view.View;

import com.qd.smreader.setting.SettingManager;
import com.qd.smreaderlt.R;

/** The shelf control toggles the sort popup; a sort row stores its sort type and closes it; the exit row ends the app. */
final class ShelfClickListener implements View.OnClickListener {
    private final BookshelfPanel panel;

    ShelfClickListener(BookshelfPanel panel) {
        this.panel = panel;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shelf_control:
                BookshelfPanel.toggleSortPopup(panel);
                // Returns rather than breaks, so the dismiss below does not undo the show or hide
                // that the toggle just did.
                return;
            case R.id.sortbyname_layout:
                SettingManager.getInstance().setSortType(SettingManager.SORT_BY_NAME);
                break;
            case R.id.sortbyaddshelftime_layout:
                SettingManager.getInstance().setSortType(SettingManager.SORT_BY_ADD_TIME);
                break;
            case R.id.sortbyreadtime_layout:
                SettingManager.getInstance().setSortType(SettingManager.SORT_BY_READ_TIME);
                break;
            case R.id.exitApp_layout:
                panel.activity.finish();
                break;
            default:
                break;
        }
        panel.sortPopup.dismiss();
    }
}
