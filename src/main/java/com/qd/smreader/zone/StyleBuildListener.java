/*
 * Finishes the zone config pull for the store activity, and both outcomes end in building the
 * tabs, so the tabs are built even when the pull fails.
 */
package com.qd.smreader.zone;

import com.qd.netprotocol.NdZoneConfigData;
import com.qd.smreader.common.pullover.DataPullListener;
import com.qd.smreader.common.pullover.PullRequest;

/** The zone config arrived: the store builds its tabs from it. */
final class StyleBuildListener implements DataPullListener {
    private final BookStoreActivity activity;

    StyleBuildListener(BookStoreActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPulled(int id, Object data, PullRequest request) {
        // Stored before setupTabs runs so that it sees the new config; on error, whatever config
        // the activity held stays.
        activity.zoneConfig = (NdZoneConfigData) data;
        BookStoreActivity.setupTabs(activity);
    }

    @Override
    public void onError(int id, int code, PullRequest request) {
        BookStoreActivity.setupTabs(activity);
    }
}
