/*
 * Shows an avatar inside a FrameLayout that holds one ImageView. The photo becomes that view's
 * background, leaving its image free for an overlay. setAvatarUrl fetches the photo through the
 * pullover and passes it to setAvatarDrawable, which scales it to the current AvatarStyle size.
 * The field url lets a late result from an older request be ignored.
 */
package com.qd.smreader.zone.style.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qd.smreader.common.BitmapUtils;
import com.qd.smreader.common.ImageSize;
import com.qd.smreader.common.pullover.AvatarPullover;
import com.qd.smreader.common.pullover.DrawablePullListener;
import com.qd.smreaderlt.R;

/** A round avatar: the photo is the image view's background, a frame or badge its image. */
public class StyleAvatarView extends FrameLayout {
    private final ImageView imageView;
    private AvatarPullover pullover;
    /**
     * The size is the DEFAULT style's size until setAvatarStyle changes it. Both the view's layout
     * and the scaling of photos use it.
     */
    private ImageSize size = AvatarStyle.getImageSize(AvatarStyle.DEFAULT);
    private String url;

    public StyleAvatarView(Context context) {
        this(context, null);
    }

    public StyleAvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(size.width, size.height));
    }

    public void setAvatarStyle(AvatarStyle style) {
        size = AvatarStyle.getImageSize(style);
        // Fresh layout params apply the new size. Photos set earlier keep the size they were
        // scaled to.
        imageView.setLayoutParams(new LayoutParams(size.width, size.height));
    }

    /** null shows the default avatar. */
    public void setAvatarDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The bitmap is scaled to the exact avatar size and then passed to createAvatarBitmap
            // at that same size.
            Bitmap bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), size.width, size.height, true);
            imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), BitmapUtils.createAvatarBitmap(bitmap, size.width, size.height)));
        } else {
            // Any drawable that is not a BitmapDrawable, including null, shows the default avatar
            // resource.
            imageView.setBackgroundResource(R.drawable.default_avatar);
        }
    }

    public ImageView getAvatarImageView() {
        return imageView;
    }

    public void setDrawablePullover(AvatarPullover pullover) {
        this.pullover = pullover;
    }

    /** Fetches the photo at url through the pullover and shows it when it comes. */
    public void setAvatarUrl(String avatarUrl) {
        // url is recorded before the early return. Even an empty or null url therefore makes
        // results from earlier fetches that are still pending be ignored.
        url = avatarUrl;
        if (pullover == null || avatarUrl == null || avatarUrl.isEmpty()) {
            return;
        }
        pullover.pullDrawable(avatarUrl, 0, new DrawablePullListener() {
            @Override
            public void onPulled(int type, Drawable drawable, String pulledUrl) {
                // A result is shown only if it belongs to the latest url. For example, if the view
                // is set to "a" and then to "b", the result for "a" arrives with "a".equals("b")
                // false and is dropped.
                if (drawable != null && avatarUrl.equals(url)) {
                    setAvatarDrawable(drawable);
                }
            }
        });
    }
}
