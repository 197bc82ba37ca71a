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

    /** Whether bitmap is missing or freed. */
    public static boolean isInvalid(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /** Whether drawable is missing, or a bitmap drawable whose bitmap is missing or freed. */
    public static boolean isInvalidDrawable(Drawable drawable) {
        return drawable == null || (drawable instanceof BitmapDrawable && isInvalid(((BitmapDrawable) drawable).getBitmap()));
    }

    /** bitmap as a drawable, or null for none. */
    public static Drawable toDrawable(Bitmap bitmap) {
        return bitmap == null ? null : new BitmapDrawable(com.qd.smreader.ApplicationInit.appContext.getResources(), bitmap);
    }
}
