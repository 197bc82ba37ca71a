package com.qd.smreader;

/** App-wide state: offline mode keeps the app from contacting the server. */
public final class AppState {
    private static final AppState INSTANCE = new AppState();
    private boolean offlineMode;

    public static AppState getInstance() {
        return INSTANCE;
    }

    public boolean isOfflineMode() {
        return offlineMode;
    }
}
