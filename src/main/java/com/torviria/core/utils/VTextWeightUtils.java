/*
 * Sets a TextView's typeface weight from a scale based at 55; the fixed-weight helpers and the
 * Rom14 helper all forward to setTextWeightCustom.
 */
package com.torviria.core.utils;

import android.graphics.Typeface;
import android.os.Build;
import android.widget.TextView;

/**
 * 字重：55 常规 ... 75 粗体（对应 400..700 的字体粗细）
 */
public final class VTextWeightUtils {
    private VTextWeightUtils() {
    }

    public static void setTextWeight55(TextView textView) {
        setTextWeightCustom(textView, 55);
    }

    public static void setTextWeight60(TextView textView) {
        setTextWeightCustom(textView, 60);
    }

    public static void setTextWeight65(TextView textView) {
        setTextWeightCustom(textView, 65);
    }

    public static void setTextWeight70(TextView textView) {
        setTextWeightCustom(textView, 70);
    }

    public static void setTextWeight75(TextView textView) {
        setTextWeightCustom(textView, 75);
    }

    public static void setTextWeightRom14(TextView textView, int weight) {
        setTextWeightCustom(textView, weight);
    }

    /**
     * weight 55 映射为 400，每 5 加 100，限制在 100..900
     */
    public static void setTextWeightCustom(TextView textView, int weight) {
        // Typeface.create with a weight needs API 28, so on older devices, and for null views, the
        // typeface is left as it is.
        if (textView == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return;
        }
        // Each unit adds 20: 60 gives 500 and 75 gives 800; 10 gives -500, which is clamped to
        // 100, and 100 gives 1300, which is clamped to 900.
        int fontWeight = Math.max(100, Math.min(900, 400 + (weight - 55) * 20));
        textView.setTypeface(Typeface.create(Typeface.DEFAULT, fontWeight, false));
    }
}
