/*
 * Fills this form with a FormEntity's items, from a start index on, in one row that scrolls
 * sideways; each bind throws away what the previous bind built and builds it again.
 */
package com.qd.smreader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.qd.netprotocol.FormEntity;
import com.qd.smreader.zone.style.view.FormView;

/** LINEAR_SCROLLING form: the items from item_list_index on, in one line that scrolls sideways. */
public class StyleLinearScrollingFormView extends FormView {
    public StyleLinearScrollingFormView(Context context) {
        super(context);
    }

    @Override
    public void bind(FormEntity entity, Bundle args) {
        removeAllViews();
        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        LinearLayout line = new LinearLayout(getContext());
        // A null args or a missing key starts at 0. With 5 items and index 2, items 2, 3 and 4 are
        // added; a null list or an index past the end leaves the row empty.
        for (int i = args == null ? 0 : args.getInt("item_list_index"); entity.dataItemList != null && i < entity.dataItemList.size(); i++) {
            line.addView(itemView(entity.dataItemList.get(i)));
        }
        scroll.addView(line);
        addView(scroll);
    }
}
