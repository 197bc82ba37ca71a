/*
 * Adapts a list of StyleItems to the layout's StyleListView. Each row is a StyleView wired to the
 * layout's builder, pullovers, observer and listeners. A row's saved Bundle, if there is one, is
 * merged into the row before its item is set.
 */
package com.qd.smreader.zone.style.view;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qd.smreader.zone.style.StyleItem;

import java.util.ArrayList;

/** The rows of a StyleLayout's list: one StyleView per StyleItem. */
public class StyleAdapter extends BaseAdapter {
    private final StyleLayout layout;
    private final ArrayList<StyleItem> items = new ArrayList<StyleItem>();
    /** Each row's saved state, by position. */
    SparseArray<Bundle> stateBundles = new SparseArray<Bundle>();

    public StyleAdapter(StyleLayout layout) {
        this.layout = layout;
    }

    /**
     * The list is copied, so later changes to the caller's list don't affect the rows. This method
     * does not notify the list, so the caller must call notifyDataSetChanged.
     */
    public void setStyleItems(ArrayList<StyleItem> styleItems) {
        items.clear();
        if (styleItems != null) {
            items.addAll(styleItems);
        }
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StyleItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across changes to the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a StyleView; anything else is replaced by a
        // new row.
        StyleView view = convertView instanceof StyleView ? (StyleView) convertView : new StyleView(parent.getContext());
        view.setStateKey(layout.buildStateKey(position));
        view.setStyleListView(layout.listView);
        view.setStyleViewBuilder(layout.styleViewBuilder);
        view.setDataPullover(layout.dataPullover);
        view.setDrawablePullover(layout.avatarPullover);
        view.setStyleDrawableObserver(layout.styleDrawableObserver);
        view.setOnStyleClickListener(layout.styleClickListener);
        view.setOnItemStateChangedListener(layout.itemStateListener);
        view.setOnStyleLayoutMoreListener(layout.moreListener);
        // The saved state is merged into the row's arguments before the item is shown.
        Bundle state = stateBundles.get(position);
        if (state != null) {
            view.init(state);
        }
        // The filter has to be set before setStyleItem, because the row reads colorFilter while it
        // builds its covers.
        view.colorFilter = layout.colorFilter;
        view.setStyleItem(items.get(position));
        return view;
    }
}
