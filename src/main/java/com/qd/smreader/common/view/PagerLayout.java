/*
 * Holds at most one page at a time: showPage destroys the current page through the adapter, clamps
 * the position into range, then has the adapter instantiate the new page and mark it primary.
 * current and currentPage are the shared state, kept in step by showPage and removePage. An
 * adapter change rebuilds the page only when the shown page is gone or out of range. Touches are
 * taken over once a horizontal move passes the touch slop, and the lift of the finger moves one
 * page.
 */
package com.qd.smreader.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import android.support.v4.view.PagerAdapter;

/**
 * A pager over a PagerAdapter: it shows one page at a time, built by the adapter, and a horizontal
 * swipe goes to the next or the previous page.
 */
public class PagerLayout extends FrameLayout {
    private PagerAdapter adapter;
    private int current;
    private Object currentPage;
    private float downX;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // When the page is reported as POSITION_NONE or the count falls to current or below,
            // showPage clamps the index: with 3 pages and current 4, page 2 is shown.
            if (currentPage == null || adapter.getItemPosition(currentPage) == PagerAdapter.POSITION_NONE || current >= adapter.getCount()) {
                showPage(current);
            }
        }
    };

    public PagerLayout(Context context) {
        this(context, null);
    }

    public PagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(PagerAdapter pagerAdapter) {
        if (adapter == pagerAdapter) {
            return;
        }
        if (adapter != null) {
            // The old page is destroyed before the switch, because destroyItem has to go to the
            // adapter that built it.
            removePage();
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = pagerAdapter;
        current = 0;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            showPage(0);
        }
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    /** Shows the page at position, when the adapter has that page. */
    public void setCurrentItem(int position) {
        if (adapter != null && position != current && position >= 0 && position < adapter.getCount()) {
            showPage(position);
        }
    }

    private void showPage(int position) {
        removePage();
        int count = adapter.getCount();
        // With an empty adapter current stays 0, no page is built and currentPage stays null.
        current = Math.max(0, Math.min(position, count - 1));
        if (count > 0) {
            currentPage = adapter.instantiateItem(this, current);
            adapter.setPrimaryItem(this, current, currentPage);
        }
    }

    private void removePage() {
        if (currentPage != null) {
            adapter.destroyItem(this, current, currentPage);
            currentPage = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        // Movement within the slop, or vertical only, is not intercepted, so children keep taps
        // and vertical scrolls.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && adapter != null) {
            float dx = ev.getX() - downX;
            if (Math.abs(dx) > touchSlop) {
                // Swiping left (dx below zero) moves to the next page; setCurrentItem ignores a
                // step past either end.
                setCurrentItem(current + (dx < 0 ? 1 : -1));
            }
        }
        // Returning true keeps the later events of the gesture coming here, so the up event
        // reaches this method.
        return true;
    }
}
