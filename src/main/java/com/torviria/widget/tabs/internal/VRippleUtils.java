/*
 * Turns a tab's ripple colour list into a single-colour list, taking the colour from the pressed
 * state.
 */
package com.torviria.widget.tabs.internal;

import android.content.res.ColorStateList;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

final class VRippleUtils {
    private static final int[] PRESSED_STATE = {android.R.attr.state_pressed};

    private VRippleUtils() {
    }

    /**
     * 水波纹只取按下状态的颜色（透明度加倍，上限 255）
     */
    static ColorStateList convertToRippleDrawableColor(ColorStateList rippleColor) {
        if (rippleColor == null) {
            // With no ripple colour the result is fully transparent.
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }
        // Falls back to the default colour when no pressed-state entry matches.
        int color = rippleColor.getColorForState(PRESSED_STATE, rippleColor.getDefaultColor());
        // Alpha 64 becomes 128 and alpha 200 becomes 255, while the red, green and blue parts stay
        // the same.
        return ColorStateList.valueOf(ColorUtils.setAlphaComponent(color, Math.min(2 * Color.alpha(color), 255)));
    }
}
