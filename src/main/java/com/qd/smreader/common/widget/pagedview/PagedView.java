package com.qd.smreader.common.widget.pagedview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A horizontal pager of adapter views: it shows one page, the adapter's view at that position, and
 * tells its listener when another page is shown. A page's view is kept and handed back to the
 * adapter as the convertView each time the page is shown again.
 */
public class PagedView extends FrameLayout {
    private PagedViewAdapter adapter;
    private OnPageChangeListener listener;
    private View[] pages = new View[0];
    private int current = -1;

    public PagedView(Context context) {
        super(context);
    }

    public PagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setAdapter(PagedViewAdapter pagedViewAdapter, int initialPage) {
        adapter = pagedViewAdapter;
        removeAllViews();
        pages = new View[adapter != null ? adapter.getCount() : 0];
        current = -1;
        setCurrentPage(initialPage);
    }

    public int getCurrentPage() {
        return current;
    }

    /** Shows the page at index, kept within the adapter's pages. */
    public void setCurrentPage(int index) {
        if (pages.length == 0) {
            return;
        }
        int page = Math.max(0, Math.min(index, pages.length - 1));
        View view = adapter.getView(page, pages[page], this);
        if (page == current && view == pages[page]) {
            return;
        }
        removeAllViews();
        pages[page] = view;
        if (view != null) {
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        boolean changed = page != current;
        current = page;
        if (changed && listener != null) {
            listener.onPageChanged();
        }
    }

    /** Goes to the next page; after the last page comes the first. */
    public void scrollToNext() {
        if (pages.length > 0) {
            setCurrentPage((current + 1) % pages.length);
        }
    }
}
