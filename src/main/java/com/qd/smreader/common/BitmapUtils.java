package com.qd.smreader.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Bitmap helpers. */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** The intrinsic size of a drawable resource. */
    public static ImageSize getImageSize(int drawableRes) {
        Drawable drawable = com.qd.smreader.ApplicationInit.appContext.getResources().getDrawable(drawableRes);
        return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** Frees the pixels of a bitmap drawable; other drawables and null are left alone. */
    public static void recycle(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
