/*
 * Defines the base for views that show one form outside a style page, such as the shelf's
 * broadcast strip. The host hands it its collaborators through the setters and then calls bind,
 * which each subclass implements. Subclasses build each entry with itemView, which routes a tap on
 * an item with an href to the click listener held here.
 */
package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.netprotocol.FormEntity;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.util.DisplayUtil;
import com.qd.smreader.zone.style.StyleDrawableObserver;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreaderlt.R;

/** A view that shows one form outside a style page (the shelf's broadcast strip); a tapped item runs its href. */
public abstract class FormView extends LinearLayout {
    /**
     * These fields are package-private so that subclasses and builders in this package can read
     * them directly. Each one stays null until its setter is called.
     */
    StyleViewBuilder styleViewBuilder;
    DataPullover dataPullover;
    AvatarPullover drawablePullover;
    StyleDrawableObserver styleDrawableObserver;
    StyleClickListener styleClickListener;

    public FormView(Context context) {
        super(context);
    }

    public void setStyleViewBuilder(StyleViewBuilder styleViewBuilder) {
        this.styleViewBuilder = styleViewBuilder;
    }

    public void setDataPullover(DataPullover dataPullover) {
        this.dataPullover = dataPullover;
    }

    public void setDrawablePullover(AvatarPullover drawablePullover) {
        this.drawablePullover = drawablePullover;
    }

    public void setStyleDrawableObserver(StyleDrawableObserver styleDrawableObserver) {
        this.styleDrawableObserver = styleDrawableObserver;
    }

    public void setOnStyleClickListener(StyleClickListener listener) {
        styleClickListener = listener;
    }

    /** Shows the form's items (args: item_list_index, the first item shown). */
    public abstract void bind(FormEntity entity, Bundle args);

    /** One item: its title, tappable when it has an href. */
    protected TextView itemView(final FormEntity.StyleForm item) {
        TextView text = new TextView(getContext());
        text.setText(item.title);
        // Every item gets the broadcast text color, 8dp of padding on the sides and 4dp above and
        // below, and one line of text.
        text.setTextColor(getResources().getColor(R.color.shelf_broadcast_text));
        text.setPadding(DisplayUtil.dipToPx(8), DisplayUtil.dipToPx(4), DisplayUtil.dipToPx(8), DisplayUtil.dipToPx(4));
        text.setSingleLine(true);
        // An item with a null href gets no click listener, so tapping it does nothing.
        if (item.href != null) {
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, not when the view is built. A
                    // listener set after bind therefore still receives clicks, and a null listener
                    // makes the tap a no-op.
                    if (styleClickListener != null) {
                        styleClickListener.onStyleClick(item.href);
                    }
                }
            });
        }
        return text;
    }
}
