/*
 * Fills this form with the single item of a FormEntity at the index given in args, replacing
 * whatever an earlier bind added.
 */
package com.qd.smreader.zone.style.view.form;

import android.content.Context;
import android.os.Bundle;

import com.qd.netprotocol.FormEntity;
import com.qd.smreader.zone.style.view.FormView;

/** TOP_TXT form: one line, the item at item_list_index. */
public class StyleTopTxtFormView extends FormView {
    public StyleTopTxtFormView(Context context) {
        super(context);
    }

    @Override
    public void bind(FormEntity entity, Bundle args) {
        removeAllViews();
        int index = args == null ? 0 : args.getInt("item_list_index");
        // An index at or past the list size, or a null list, leaves the form empty after the clear
        // above.
        if (entity.dataItemList != null && index < entity.dataItemList.size()) {
            addView(itemView(entity.dataItemList.get(index)));
        }
    }
}
