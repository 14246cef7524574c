/*
 * Caps the configured font scale at the scale of a system level, so text does not grow past that
 * step.
 */
package com.torviria.widget.button;

import android.content.Context;

import com.torviria.core.utils.VFontSizeLimitUtils;

/**
 * 字号限制：当前字体缩放不超过第 level 档的缩放
 */
public final class FontSizeLimitUtils {
    private FontSizeLimitUtils() {
    }

    public static float getLimitFontScale(Context context, int level) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        float[] levels = VFontSizeLimitUtils.getSysLevel();
        // Levels count from 1. For example, with fontScale 1.3, level 2 and levels[1] = 1.15, the
        // result is 1.15. Level 0, an out-of-range level or a null table returns the unchanged
        // scale.
        if (level > 0 && levels != null && level <= levels.length) {
            return Math.min(fontScale, levels[level - 1]);
        }
        return fontScale;
    }
}
