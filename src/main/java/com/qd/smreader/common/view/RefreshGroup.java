/*
 * Turns a downward drag on a list that sits at its top into a refresh request.
 * onInterceptTouchEvent records where a touch starts and takes over the gesture once it moves more
 * than 8 dp down while canPullHeader allows it. onTouchEvent then shows the header and reports the
 * drag distance to the listener; a release beyond 60 dp marks a refresh as running and calls
 * onRefresh. The header stays shown until doHeaderViewRefreshComplete, and no new pull can start
 * in the meantime. The error view is a separate overlay switched by its own methods.
 */
package com.qd.smreader.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qd.smreaderlt.R;

/**
 * A frame holding a list: pulling the list down from its top shows the refresh header and, when
 * released past the threshold, calls the header listener. Also holds a plain error view.
 */
public class RefreshGroup extends FrameLayout {
    /** Modes: bit 1 is the header (pull down), bit 2 the footer. */
    public static final int MODE_HEADER = 1;

    /**
     * Must be set before any pull can start, because canPullHeader refuses when it is null; that
     * is why onTouchEvent calls it without a null check.
     */
    protected HeaderRefreshListener mOnHeaderViewRefreshListener;
    private final TextView headerView;
    private final TextView errorView;
    /**
     * Only the MODE_HEADER bit is ever tested, so other bits are kept but have no effect until
     * removeFooterView clears them.
     */
    private int mode = MODE_HEADER;
    private boolean refreshEnable = true;
    /**
     * Set when a release goes past the threshold and cleared only by doHeaderViewRefreshComplete;
     * while it is true, canPullHeader blocks new pulls.
     */
    private boolean headerRefreshing;
    /**
     * The Y of the last ACTION_DOWN; both distance thresholds are measured from it.
     */
    private float downY;
    /**
     * True from the moment the intercept threshold passes until UP or CANCEL, and decides which
     * path onTouchEvent takes.
     */
    private boolean dragging;

    public RefreshGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RefreshGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        headerView = new TextView(context);
        headerView.setText(R.string.refresh_header);
        headerView.setGravity(Gravity.CENTER);
        headerView.setVisibility(GONE);
        // Added in the constructor, so views inflated from the layout come later in child order
        // and draw above it; onTouchEvent calls bringToFront to show it over the list.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        errorView = new TextView(context);
        errorView.setText(R.string.refresh_error);
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(GONE);
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setRefreshEnable(boolean enable) {
        refreshEnable = enable;
    }

    public void setOnHeaderViewRefreshListener(HeaderRefreshListener listener) {
        mOnHeaderViewRefreshListener = listener;
    }

    public boolean isHeaderViewRefresh() {
        return headerRefreshing;
    }

    public void doHeaderViewRefreshComplete() {
        headerRefreshing = false;
        headerView.setVisibility(GONE);
    }

    public void showErrorView() {
        errorView.setVisibility(VISIBLE);
        // Raised above the list and the header so that it covers them.
        errorView.bringToFront();
    }

    public void hideErrorView() {
        errorView.setVisibility(GONE);
    }

    public boolean isErrorViewShow() {
        return errorView.getVisibility() == VISIBLE;
    }

    public void setErrorMessage(String message) {
        errorView.setText(message);
    }

    /** The picture shown above the error message. */
    public void setErrorImage(int drawableRes) {
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
    }

    /** Pulling up from the bottom is turned off; there is no footer view to take away. */
    public void removeFooterView() {
        // Keeps only bit 1, so a mode of 3 becomes 1.
        mode &= MODE_HEADER;
    }

    private boolean canPullHeader() {
        if (!refreshEnable || headerRefreshing || (mode & MODE_HEADER) == 0 || mOnHeaderViewRefreshListener == null) {
            return false;
        }
        // The first visible AbsListView decides. The header and error views are TextViews, so the
        // loop skips them.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof AbsListView && child.getVisibility() == VISIBLE) {
                AbsListView list = (AbsListView) child;
                // The list counts as at its top when it is empty, or when position 0 is first and
                // its top is not above the padding. For example, a top of -5 with padding 0 means
                // it is scrolled, so this returns false.
                return list.getChildCount() == 0
                        || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
            }
        }
        // With no visible list, a pull never starts.
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && ev.getY() - downY > 8 * getResources().getDisplayMetrics().density
                && canPullHeader()) {
            // The threshold is 8 dp, which is 16 px at density 2.0. Because canPullHeader is
            // checked last, it runs only for downward moves past that distance. Returning true
            // takes the rest of the gesture away from the list.
            dragging = true;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Outside a pull, FrameLayout's default handling applies.
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        // This is the total distance from the down point, not the change since the last event.
        int dy = (int) (ev.getY() - downY);
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            headerView.setVisibility(VISIBLE);
            headerView.bringToFront();
            mOnHeaderViewRefreshListener.onScrollChanged(dy);
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            // A CANCEL ends the drag and never refreshes.
            dragging = false;
            // The threshold is 60 dp, which is 180 px at density 3.0: a dy of 200 on UP refreshes,
            // and a dy of 150 hides the header.
            if (dy > 60 * getResources().getDisplayMetrics().density && ev.getAction() == MotionEvent.ACTION_UP) {
                headerRefreshing = true;
                mOnHeaderViewRefreshListener.onRefresh();
            } else {
                headerView.setVisibility(GONE);
            }
        }
        return true;
    }
}
