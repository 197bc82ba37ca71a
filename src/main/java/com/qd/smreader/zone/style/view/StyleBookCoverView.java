package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DrawablePullListener;
import com.qd.smreaderlt.R;

/** A book cover: a placeholder until the cover image is fetched. */
public class StyleBookCoverView extends FrameLayout {
    private final ImageView coverView;
    private AvatarPullover pullover;
    private String url;

    public StyleBookCoverView(Context context) {
        this(context, null);
    }

    public StyleBookCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        coverView.setImageResource(R.drawable.cover_placeholder);
        addView(coverView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBookCover(Drawable cover) {
        coverView.setImageDrawable(cover);
    }

    public void setDrawablePullover(AvatarPullover pullover) {
        this.pullover = pullover;
    }

    /** Fetches the cover at imageUrl through the pullover and shows it when it comes. */
    public void setImageUrl(String imageUrl) {
        url = imageUrl;
        if (pullover == null || imageUrl == null || imageUrl.isEmpty()) {
            return;
        }
        pullover.pullDrawable(imageUrl, 0, new DrawablePullListener() {
            @Override
            public void onPulled(int type, Drawable drawable, String pulledUrl) {
                if (drawable != null && imageUrl.equals(url)) {
                    setBookCover(drawable);
                }
            }
        });
    }
}
