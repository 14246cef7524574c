/*
 * Converts dp to pixels with system density, rounding: at density 1.5, 3 dp gives 5.
 */
package com.torviria.core.utils;

import android.content.res.Resources;

public final class VPixelUtils {
    private VPixelUtils() {
    }

    public static int dp2Px(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
