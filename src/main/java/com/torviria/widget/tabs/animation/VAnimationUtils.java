/*
 * Shared animation helpers: one reusable fast-out-slow-in interpolator and integer interpolation
 * between two values.
 */
package com.torviria.widget.tabs.animation;

import android.animation.TimeInterpolator;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

public final class VAnimationUtils {
    public static final TimeInterpolator FAST_OUT_SLOW_IN_INTERPOLATOR = new FastOutSlowInInterpolator();

    private VAnimationUtils() {
    }

    public static int lerp(int start, int end, float fraction) {
        // Only the offset is rounded: lerp(10, 20, 0.25f) gives 10 + round(2.5) = 13, and a
        // fraction outside 0..1 extrapolates past the ends.
        return start + Math.round(fraction * (end - start));
    }
}
