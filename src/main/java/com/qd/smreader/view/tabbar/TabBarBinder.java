/*
 * bind must come first and supplies the activity and bar. setItems then builds one equal-width
 * TextView per non-null item, and select marks the tab whose tag equals the index.
 */
package com.qd.smreader.view.tabbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Fills a SplitTabBarView with tabs and marks the selected one; a tab's tag is its index. */
public class TabBarBinder {
    private Activity activity;
    private SplitTabBarView tabBar;

    public void bind(Activity activity, SplitTabBarView tabBar) {
        this.activity = activity;
        this.tabBar = tabBar;
    }

    /**
     * Replaces all tabs, and a null array leaves the bar empty. A null item is skipped but keeps
     * its index, so items {a, null, c} give two tabs tagged 0 and 2.
     */
    public void setItems(TabBarItem[] items, View.OnClickListener listener) {
        tabBar.removeAllViews();
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i] == null) {
                continue;
            }
            TextView tab = new TextView(activity);
            tab.setText(items[i].title);
            tab.setGravity(Gravity.CENTER);
            if (items[i].textColor != null) {
                tab.setTextColor(items[i].textColor);
            }
            tab.setBackgroundResource(items[i].background);
            Drawable icon = items[i].drawable;
            if (items[i].iconPosition == IconPosition.TOP) {
                // setCompoundDrawables draws with the bounds the drawable already has, so an icon
                // needs its bounds set beforehand.
                tab.setCompoundDrawables(null, icon, null, null);
            } else {
                tab.setCompoundDrawables(icon, null, null, null);
            }
            tab.setTag(i);
            tab.setOnClickListener(listener);
            // Width 0 with weight 1 shares the bar's width equally among the tabs.
            tabBar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public void select(int index) {
        for (int i = 0; i < tabBar.getChildCount(); i++) {
            View tab = tabBar.getChildAt(i);
            // Tags are boxed Integers, so only the tab tagged with index is selected. An index
            // that no tag holds leaves every tab unselected.
            tab.setSelected(Integer.valueOf(index).equals(tab.getTag()));
        }
    }
}
