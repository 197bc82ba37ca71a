package com.qd.smreader.view.tabbar;

/** Where a tab's icon sits beside its title. */
public enum IconPosition {
    LEFT, TOP
}
