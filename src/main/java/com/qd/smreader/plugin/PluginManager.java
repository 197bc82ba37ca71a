package com.qd.smreader.plugin;

/** Stand-in for the reader's plugins (such as the PDF parser): none can be installed in this build, so none is usable. */
public final class PluginManager {
    public static final int STATE_NOT_INSTALLED = 0;

    private PluginManager() {
    }

    /** The state of the plugin of that type and name: always STATE_NOT_INSTALLED here. */
    public static int getPluginState(int type, String name) {
        return STATE_NOT_INSTALLED;
    }
}
