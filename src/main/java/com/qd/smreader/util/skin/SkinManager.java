/*
 * One shared instance paints a non-null view's background with SkinStyle.BACKGROUND. Any other
 * style class leaves the view unchanged.
 */
package com.qd.smreader.util.skin;

import android.view.View;

/** Applies a skin's colours to a view. */
public final class SkinManager {
    private static final SkinManager INSTANCE = new SkinManager();

    public static SkinManager getInstance() {
        return INSTANCE;
    }

    public void apply(Class<?> style, View view) {
        if (view != null && style == SkinStyle.class) {
            view.setBackgroundResource(SkinStyle.BACKGROUND);
        }
    }
}
