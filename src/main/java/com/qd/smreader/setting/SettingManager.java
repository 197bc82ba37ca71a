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

    /** The reader's text size in sp, its typeface (0 default, 1 serif, 2 monospace) and colour scheme. */
    public static final int DEFAULT_TEXT_SIZE = 18;

    public void setThemeMode(int mode) {
        prefs().edit().putInt("themeMode", mode).apply();
    }

    public int getTextSize() {
        return prefs().getInt("textSize", DEFAULT_TEXT_SIZE);
    }

    public void setTextSize(int size) {
        prefs().edit().putInt("textSize", size).apply();
    }

    public int getFontType() {
        return prefs().getInt("fontType", 0);
    }

    public void setFontType(int type) {
        prefs().edit().putInt("fontType", type).apply();
    }

    public int getColorScheme() {
        return prefs().getInt("colorScheme", 0);
    }

    public void setColorScheme(int scheme) {
        prefs().edit().putInt("colorScheme", scheme).apply();
    }

    /** Puts the reading settings (size, typeface, scheme) back to their defaults. */
    public void resetReadSettings() {
        prefs().edit().remove("textSize").remove("fontType").remove("colorScheme").apply();
    }
}
