/*
 * Converts dip to pixels by the display density, rounding half up: 10 dip at density 1.5 gives 15.
 */
package com.qd.smreader.util;

import com.qd.smreader.ApplicationInit;

/** Screen unit conversion. */
public final class DisplayUtil {
    private DisplayUtil() {
    }

    public static int dipToPx(float dip) {
        return (int) (dip * ApplicationInit.appContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
