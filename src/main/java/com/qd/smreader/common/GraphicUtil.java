package com.qd.smreader.common;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.qd.smreader.ApplicationInit;

/** Drawable sizes and bitmap clipping. */
public final class GraphicUtil {
    private GraphicUtil() {
    }

    /** The intrinsic size of a drawable resource. */
    public static ImageSize getDrawableSize(int resId) {
        Drawable drawable = ApplicationInit.appContext.getResources().getDrawable(resId);
        return new ImageSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    }

    /** True unless the drawable is a bitmap with live pixels. */
    public static boolean isInvalid(Drawable drawable) {
        return !(drawable instanceof BitmapDrawable) || ((BitmapDrawable) drawable).getBitmap() == null
                || ((BitmapDrawable) drawable).getBitmap().isRecycled();
    }

    public static Bitmap clipBitmap(Bitmap bitmap, int width, int height) {
        return BitmapUtils.createAvatarBitmap(bitmap, width, height);
    }
}
