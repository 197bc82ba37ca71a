/*
 * Displays one row of a style page. setStyleItem rebuilds its content from scratch: each form gets
 * a title when it has one, followed by one view per data item. A StyleForm7 becomes a button. A
 * StyleForm2 with an image becomes a cover plus text, and every other item becomes text. Covers
 * start as a placeholder and are swapped for the fetched drawable unless the row is paused or the
 * cover now stands for another url. The setters only store collaborators and flags. The pullover
 * and the color filter must be in place before setStyleItem, because item views read them while
 * they are built.
 */
package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.netprotocol.FormEntity;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DataPullover;
import com.qd.smreader.common.pullover.DrawablePullListener;
import com.qd.smreader.util.DisplayUtil;
import com.qd.smreader.zone.style.StyleDrawableObserver;
import com.qd.smreader.zone.style.StyleItem;
import com.qd.smreader.zone.style.StyleViewBuilder;
import com.qd.smreaderlt.R;

/**
 * One row of a style page: shows its forms plainly, a title per form and its items below it (a book
 * with its cover, a button, or a text). Clicking an item runs its href through the click listener.
 */
public class StyleView extends FrameLayout {
    /**
     * Holds all the built views. The FrameLayout itself only wraps this one child.
     */
    private final LinearLayout content;
    private StyleItem styleItem;
    /**
     * The arguments accumulate. setArguments, init and putArgument all merge into this bundle, so
     * keys from earlier calls stay until they are overwritten.
     */
    private Bundle arguments = new Bundle();
    private StyleClickListener styleClickListener;
    private AvatarPullover drawablePullover;
    /**
     * The filter is read when covers are created. Changing it has no effect on covers already
     * built until setColorFilter rebuilds the row.
     */
    ColorFilter colorFilter;
    /**
     * While true, covers that arrive are dropped, not deferred, so their rows keep the
     * placeholder.
     */
    private boolean paused;
    private String stateKey;
    private int modelCode;
    StyleListView styleListView;
    StyleViewBuilder styleViewBuilder;
    DataPullover dataPullover;
    StyleDrawableObserver styleDrawableObserver;
    StyleItemStateListener itemStateListener;
    StyleLayoutMoreListener moreListener;
    boolean viewPageDampingSupport;
    boolean hasNext;
    boolean onlyOne;

    public StyleView(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int pad = DisplayUtil.dipToPx(8);
        // With pad at 8dp, the sides get 8dp and the top and bottom get 4dp each.
        content.setPadding(pad, pad / 2, pad, pad / 2);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setShellViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    public boolean isFloatView() {
        // The check is true only when the tag is exactly the string "isFloatView".
        return "isFloatView".equals(getTag());
    }

    public void setStyleItem(StyleItem item) {
        styleItem = item;
        // Old views are removed first, so calling this again rebuilds the row from scratch. A null
        // item, or an item without forms, leaves the row empty.
        content.removeAllViews();
        if (item == null || item.forms == null) {
            return;
        }
        for (FormEntity form : item.forms) {
            // Null forms are skipped. A form with an empty title gets no title view, but its items
            // are still shown.
            if (form == null) {
                continue;
            }
            if (!TextUtils.isEmpty(form.title)) {
                TextView title = new TextView(getContext());
                title.setText(form.title);
                title.setTextAppearance(android.R.style.TextAppearance_Medium);
                title.setTextColor(getResources().getColor(R.color.store_title_text));
                content.addView(title);
            }
            // A null item list adds nothing for that form.
            for (int i = 0; form.dataItemList != null && i < form.dataItemList.size(); i++) {
                content.addView(itemView(form, form.dataItemList.get(i)));
            }
        }
    }

    private View itemView(FormEntity form, final FormEntity.StyleForm item) {
        View view;
        if (item instanceof FormEntity.StyleForm7) {
            Button button = new Button(getContext());
            button.setText(item.title);
            view = button;
        } else {
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, DisplayUtil.dipToPx(4), 0, DisplayUtil.dipToPx(4));
            // A cover appears only for a StyleForm2 whose img is non-empty. It is 45 by 60dp and
            // shows the placeholder until the fetch completes.
            if (item instanceof FormEntity.StyleForm2 && !TextUtils.isEmpty(((FormEntity.StyleForm2) item).img)) {
                final ImageView cover = new ImageView(getContext());
                cover.setImageResource(R.drawable.cover_placeholder);
                cover.setScaleType(ImageView.ScaleType.FIT_XY);
                cover.setColorFilter(colorFilter);
                row.addView(cover, new LinearLayout.LayoutParams(DisplayUtil.dipToPx(45), DisplayUtil.dipToPx(60)));
                // The img value may be a server href. buildUrl turns it into the url that is
                // fetched and then compared when the result arrives.
                showCover(cover, UrlUtil.buildUrl(((FormEntity.StyleForm2) item).img));
            }
            TextView text = new TextView(getContext());
            text.setPadding(DisplayUtil.dipToPx(8), 0, 0, 0);
            text.setTextColor(getResources().getColor(R.color.store_item_text));
            // An item with a title "A" and a text "B" shows "A\nB". With an empty text, it shows
            // just "A".
            text.setText(TextUtils.isEmpty(item.text) ? item.title : item.title + "\n" + item.text);
            row.addView(text);
            view = row;
        }
        // Items with an empty or null href get no click handling. The listener is read at tap
        // time, so it may also be set after the row is built.
        if (!TextUtils.isEmpty(item.href)) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (styleClickListener != null) {
                        styleClickListener.onStyleClick(item.href);
                    }
                }
            });
        }
        return view;
    }

    private void showCover(final ImageView cover, String url) {
        // Without a pullover, no fetch is made and the placeholder stays.
        if (drawablePullover == null) {
            return;
        }
        // The tag records the url this cover is waiting for. The callback compares pulledUrl
        // against it, so a drawable meant for another url is not shown.
        cover.setTag(url);
        drawablePullover.pullDrawable(url, 0, new DrawablePullListener() {
            @Override
            public void onPulled(int type, Drawable drawable, String pulledUrl) {
                if (drawable != null && pulledUrl.equals(cover.getTag()) && !paused) {
                    cover.setImageDrawable(drawable);
                }
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void release() {
        content.removeAllViews();
        styleItem = null;
    }

    public void setViewPageDampingSupport(boolean support) {
        viewPageDampingSupport = support;
    }

    public void setStateKey(String key) {
        stateKey = key;
    }

    public void setTopPadding(int top) {
        setPadding(getPaddingLeft(), top, getPaddingRight(), getPaddingBottom());
    }

    public void setStyleListView(StyleListView listView) {
        styleListView = listView;
    }

    public void setStyleViewBuilder(StyleViewBuilder builder) {
        styleViewBuilder = builder;
    }

    public void setDataPullover(DataPullover pullover) {
        dataPullover = pullover;
    }

    public void setDrawablePullover(AvatarPullover pullover) {
        drawablePullover = pullover;
    }

    public void setStyleDrawableObserver(StyleDrawableObserver observer) {
        styleDrawableObserver = observer;
    }

    public void setOnStyleClickListener(StyleClickListener listener) {
        styleClickListener = listener;
    }

    public void setOnItemStateChangedListener(StyleItemStateListener listener) {
        itemStateListener = listener;
    }

    public void setOnStyleLayoutMoreListener(StyleLayoutMoreListener listener) {
        moreListener = listener;
    }

    public void setArguments(Bundle bundle) {
        if (bundle != null) {
            // A null bundle is ignored. Otherwise its keys are merged into the existing arguments,
            // replacing any keys that are the same.
            arguments.putAll(bundle);
        }
    }

    /** Takes the row's starting values (position, sub tab, state key). */
    public void init(Bundle bundle) {
        // The bundle is merged the same way as in setArguments.
        arguments.putAll(bundle);
    }

    public void putArgument(String key, boolean value) {
        arguments.putBoolean(key, value);
    }

    public void setHasNext(boolean hasNext) {
        this.hasNext = hasNext;
    }

    public void setModelCode(int modelCode) {
        this.modelCode = modelCode;
    }

    public void setOnlyOne(boolean onlyOne) {
        this.onlyOne = onlyOne;
    }

    /** Tints the covers. */
    public void setColorFilter(ColorFilter filter) {
        colorFilter = filter;
        // The row is rebuilt with its current item, so new covers are created carrying the new
        // filter. A row with no item stays empty.
        setStyleItem(styleItem);
    }
}
