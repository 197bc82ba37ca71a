/*
 * Makes a captcha image. createBitmap picks a fresh four-character code, stores it and draws it,
 * and getCode returns the last code drawn. The check therefore compares the user's input against
 * the most recent image, and an older image no longer matches once a new one is made.
 */
package com.elvedor.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/** The captcha: each bitmap draws a new random code, which getCode returns for the check. */
public class BPUtil {

    private static final String CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZ";

    private static BPUtil sInstance;

    private final Random mRandom = new Random();

    /**
     * Empty until the first bitmap is made.
     */
    private String mCode = "";

    public static synchronized BPUtil getInstance() {
        if (sInstance == null) {
            sInstance = new BPUtil();
        }
        return sInstance;
    }

    public String getCode() {
        return mCode;
    }

    public Bitmap createBitmap() {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append(CHARS.charAt(mRandom.nextInt(CHARS.length())));
        }
        mCode = code.toString();
        Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(230, 230, 200));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(32);
        for (int i = 0; i < mCode.length(); i++) {
            // Each channel below 120 keeps the letters dark against the light background.
            paint.setColor(Color.rgb(mRandom.nextInt(120), mRandom.nextInt(120), mRandom.nextInt(120)));
            // Characters sit 26 px apart starting at x=10, and the baseline varies randomly from
            // 32 to 39 within the 48-px height.
            canvas.drawText(String.valueOf(mCode.charAt(i)), 10 + 26 * i, 36 + mRandom.nextInt(8) - 4, paint);
        }
        return bitmap;
    }
}
