package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds the store's tab pages and shows one at a time. */
public class StyleViewPager extends FrameLayout {
    private int compat;
    private boolean dampingSupport;
    private boolean leftRightScrollEnable = true;

    public StyleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyleViewPagerCompat(int compat) {
        this.compat = compat;
    }

    public void setDampingSupport(boolean dampingSupport) {
        this.dampingSupport = dampingSupport;
    }

    /** Whether a sideways fling may switch pages; the pages switch only through the tabs here. */
    public void setLeftRightscrollEnable(boolean enable) {
        leftRightScrollEnable = enable;
    }

    /** Shows page index and hides the others. */
    public void setCurrentItem(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
        }
    }
}
