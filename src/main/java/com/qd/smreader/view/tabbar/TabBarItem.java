/*
 * Holds a tab's title, text colours, background resource id, and icon with its side. TabBarBinder
 * reads these fields directly within the package.
 */
package com.qd.smreader.view.tabbar;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

/** A tab's title, colours and icon. */
public class TabBarItem {
    String title;
    ColorStateList textColor;
    int background;
    Drawable drawable;
    IconPosition iconPosition;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTextColor(ColorStateList textColor) {
        this.textColor = textColor;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    /**
     * Icon and side are set together; any side other than TOP puts the icon on the left.
     */
    public void setDrawable(Drawable drawable, IconPosition position) {
        this.drawable = drawable;
        this.iconPosition = position;
    }
}
