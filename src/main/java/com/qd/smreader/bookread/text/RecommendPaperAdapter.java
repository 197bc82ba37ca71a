/*
 * Builds the recommendation pager's pages on demand: each page is a vertical stack of `strips`
 * rows, each holding `perStrip` covers, and items fill them page by page, row by row. The layout
 * is fixed in the constructor from the screen orientation. Items are set from outside and read at
 * page build time; with none set, the pager has no pages. Cover images load through one shared
 * pullover.
 */
package com.qd.smreader.bookread.text;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.view.BookCoverLayout;
import com.qd.smreader.common.view.BookCoverStyles;
import com.qd.smreader.zone.style.view.StyleBookCoverView;
import com.qd.smreaderlt.R;

import java.util.ArrayList;

/**
 * Lays the "guess you like" books out as pages of covers, split as the unread books are (portrait
 * two strips of 4, landscape one strip of as many as fit, at most 7). Covers are fetched from the
 * content server in the background. A click reports the book's index in the items.
 */
final class RecommendPaperAdapter extends android.support.v4.view.PagerAdapter {
    private final Context context;
    private final AvatarPullover coverPullover = new AvatarPullover();
    private final int strips;
    private final int perStrip;
    private ArrayList<RecommendBook> items;
    private AdapterView.OnItemClickListener onItemClickListener;

    RecommendPaperAdapter(Context context) {
        this.context = context;
        ImageSize screen = ImageSize.getInstance();
        strips = screen.landscape ? 1 : 2;
        // Landscape fits as many covers as the width allows, at one cover width plus two margins
        // each, clamped to 1..7. For example, a width of 1280 with a 160 cover and 10 margin gives
        // 1280 / 180 = 7.
        perStrip = screen.landscape ? Math.max(1, Math.min(screen.width
                / (BookCoverStyles.getSize(BookCoverStyles.DEFAULT).width + (BookCoverLayout.margin << 1)), 7)) : 4;
    }

    void setItems(ArrayList<RecommendBook> items) {
        this.items = items;
    }

    void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // Ceiling division of items by covers per page. For example, 9 items at 2 × 4 = 8 per page
        // gives (9 + 7) / 8 = 2 pages.
        return items == null ? 0 : (items.size() + strips * perStrip - 1) / (strips * perStrip);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page is reported as gone, so notifyDataSetChanged rebuilds them all with the
        // current items.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(context);
        page.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < strips; i++) {
            LinearLayout strip = new LinearLayout(context);
            for (int j = 0; j < perStrip; j++) {
                // For example, portrait page 1, row 1, slot 2 gives (2 + 1) × 4 + 2 = 14.
                final int index = (position * strips + i) * perStrip + j;
                StyleBookCoverView cover = new StyleBookCoverView(context);
                cover.setBookNameSingleLine(true);
                cover.setDefaultBookCoverResId(R.drawable.default_cover_recommend);
                if (index < items.size()) {
                    cover.setBookName(items.get(index).name, false);
                    cover.setDrawablePullover(coverPullover);
                    cover.setImageUrl(items.get(index).img);
                    cover.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (onItemClickListener != null) {
                                // The parent is passed as null and the id as 0; only the index is
                                // meaningful.
                                onItemClickListener.onItemClick(null, view, index, 0);
                            }
                        }
                    });
                } else {
                    // INVISIBLE keeps the empty slot's width, so covers on a short last page stay
                    // the same size.
                    cover.setVisibility(View.INVISIBLE);
                }
                // Zero width with weight 1 splits the row evenly among its slots.
                strip.addView(cover, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            page.addView(strip);
        }
        // The page itself is returned as the key, matching the identity test in isViewFromObject.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
