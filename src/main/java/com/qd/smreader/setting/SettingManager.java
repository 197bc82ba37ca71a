package com.qd.smreader.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.qd.smreader.ApplicationInit;

/** The user's settings, kept in SharedPreferences: the shelf's sort order and the reader's theme. */
public final class SettingManager {
    /** Sort types: by name, by the time added to the shelf, by the time last read. */
    public static final int SORT_BY_NAME = 0;
    public static final int SORT_BY_ADD_TIME = 1;
    public static final int SORT_BY_READ_TIME = 2;
    /** Theme modes. */
    public static final int THEME_DAY = 0;
    public static final int THEME_NIGHT = 1;

    private static SettingManager instance;

    private SettingManager() {
    }

    public static synchronized SettingManager getInstance() {
        if (instance == null) {
            instance = new SettingManager();
        }
        return instance;
    }

    private static SharedPreferences prefs() {
        return ApplicationInit.appContext.getSharedPreferences("setting", Context.MODE_PRIVATE);
    }

    public int getSortType() {
        return prefs().getInt("sortType", SORT_BY_READ_TIME);
    }

    public void setSortType(int sortType) {
        prefs().edit().putInt("sortType", sortType).apply();
    }

    public int getThemeMode() {
        return prefs().getInt("themeMode", THEME_DAY);
    }

    public boolean isDayMode() {
        return getThemeMode() != THEME_NIGHT;
    }

    /** Makes the app's resources follow the theme mode (the night qualifier). */
    @SuppressWarnings("deprecation")
    public void applyThemeMode() {
        Resources resources = ApplicationInit.appContext.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        config.uiMode = (config.uiMode & ~Configuration.UI_MODE_NIGHT_MASK)
                | (isDayMode() ? Configuration.UI_MODE_NIGHT_NO : Configuration.UI_MODE_NIGHT_YES);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    /** Marks whether the reading settings differ from the defaults. */
    public void setChanged(boolean changed) {
        prefs().edit().putBoolean("settingChanged", changed).apply();
    }
}
