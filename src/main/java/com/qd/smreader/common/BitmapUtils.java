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

    /** The bitmap cut to a circle of width x height, the avatars' shape. */
    public static Bitmap createAvatarBitmap(Bitmap bitmap, int width, int height) {
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(out);
        android.graphics.Paint paint = new android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, new android.graphics.Rect(0, 0, width, height), paint);
        return out;
    }

    /** True for null or a drawable without pixels. */
    public static boolean isEmptyDrawable(Drawable drawable) {
        return drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0;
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
