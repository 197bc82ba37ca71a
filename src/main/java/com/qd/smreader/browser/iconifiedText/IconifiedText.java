package com.qd.smreader.browser.iconifiedText;

import android.graphics.drawable.Drawable;

/** An entry of a file list: its icon, its shown text, its path and, inside an archive, its entry index. */
public class IconifiedText {
    private final Drawable icon;
    private final String text;
    private final String path;
    private int entryId = -1;

    public IconifiedText(Drawable icon, String text, String path) {
        this.icon = icon;
        this.text = text;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    public int getEntryId() {
        return entryId;
    }

    @Override
    public String toString() {
        return text;
    }
}
