/*
 * Forwards a click on one cover to the adapter's item listener, passing the cover view, its
 * absolute entry index, a null parent and id 0; nothing happens while no listener is set.
 */
package com.qd.smreader.bookread.text;

import android.view.View;

final class BookItemClickListener implements View.OnClickListener {
    private final View itemView;
    private final int position;
    final RecommendPagerAdapter owner;

    BookItemClickListener(RecommendPagerAdapter adapter, View itemView, int position) {
        this.owner = adapter;
        this.itemView = itemView;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        if (owner.onItemClickListener != null) {
            owner.onItemClickListener.onItemClick(null, itemView, position, 0);
        }
    }
}
