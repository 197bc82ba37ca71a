package com.qd.smreader.zone;

import com.qd.smreader.view.tabbar.TabBarItem;

/** A store tab: its tab bar item, whether it is the last tab (1), and its page's style type. */
final class StyleTabItem {
    final TabBarItem tabBarItem;
    int tabType;
    int styleType;

    StyleTabItem(TabBarItem tabBarItem) {
        this.tabBarItem = tabBarItem;
    }

    void setTabType(int tabType) {
        this.tabType = tabType;
    }

    void setStyleType(int styleType) {
        this.styleType = styleType;
    }
}
