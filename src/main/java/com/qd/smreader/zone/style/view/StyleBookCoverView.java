package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.UrlUtil;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DrawablePullListener;
import com.qd.smreader.common.view.BookCoverLayout;
import com.qd.smreader.common.view.BookCoverStyles;
import com.qd.smreaderlt.R;

/**
 * A book: its cover (the default cover until one is set or fetched from an image url) and its
 * name under it.
 */
public class StyleBookCoverView extends LinearLayout {
    private final BookCoverLayout coverLayout;
    private final TextView nameView;
    private int defaultCoverResId = R.drawable.cover_placeholder;
    private AvatarPullover drawablePullover;
    private String imageUrl;

    public StyleBookCoverView(Context context) {
        this(context, null);
    }

    public StyleBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setPadding(BookCoverLayout.margin, 0, BookCoverLayout.margin, 0);
        ImageSize size = BookCoverStyles.getSize(BookCoverStyles.DEFAULT);
        coverLayout = new BookCoverLayout(context);
        coverLayout.getCoverView().setLayoutParams(new FrameLayout.LayoutParams(size.width, size.height));
        addView(coverLayout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER_HORIZONTAL);
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        addView(nameView, new LayoutParams(size.width, LayoutParams.WRAP_CONTENT));
    }

    public BookCoverLayout getCoverLayout() {
        return coverLayout;
    }

    public void setBookNameSingleLine(boolean singleLine) {
        nameView.setSingleLine(singleLine);
    }

    public void setBookNameTextColor(int color) {
        nameView.setTextColor(color);
    }

    /** The name under the cover, in bold when bold. */
    public void setBookName(String name, boolean bold) {
        nameView.setText(name);
        nameView.setTypeface(bold ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    /** The cover shown while there is none. */
    public void setDefaultBookCoverResId(int resId) {
        defaultCoverResId = resId;
        if (coverLayout.getCoverView().getDrawable() == null) {
            coverLayout.getCoverView().setImageResource(resId);
        }
    }

    /** Shows cover; null shows the default cover. */
    public void setBookCover(Drawable cover) {
        if (cover != null) {
            coverLayout.getCoverView().setImageDrawable(cover);
        } else {
            coverLayout.getCoverView().setImageResource(defaultCoverResId);
        }
    }

    /** What fetches the images of setImageUrl. */
    public void setDrawablePullover(AvatarPullover pullover) {
        drawablePullover = pullover;
    }

    /** Fetches the cover at url (a server href or a full url) in the background and shows it when it comes. */
    public void setImageUrl(final String url) {
        imageUrl = url;
        setBookCover(null);
        if (drawablePullover == null || TextUtils.isEmpty(url)) {
            return;
        }
        drawablePullover.pullDrawable(UrlUtil.buildUrl(url), 0, new DrawablePullListener() {
            @Override
            public void onPulled(int type, Drawable drawable, String pulledUrl) {
                if (drawable != null && url.equals(imageUrl)) {
                    setBookCover(drawable);
                }
            }
        });
    }
}
