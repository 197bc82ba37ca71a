package com.elvedor.android.util;

/** Stand-in for the SDK's update check: there is no update service, so there is never an update. */
public class UpgradeManager {

    private static UpgradeManager sInstance;

    public static synchronized UpgradeManager getInstance() {
        if (sInstance == null) {
            sInstance = new UpgradeManager();
        }
        return sInstance;
    }

    /** True when an update was found and offered. */
    public boolean checkUpdateInfo() {
        return false;
    }
}
