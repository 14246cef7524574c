/*
 * Small helpers for text direction and for null-tolerant unboxing of Boolean and Number values.
 */
package com.torviria.core.utils;

import android.view.View;
import android.widget.TextView;

public final class VStringUtils {
    private VStringUtils() {
    }

    /**
     * 文字内容是否从右向左排布
     */
    public static boolean isTextRtl(TextView textView) {
        // Before a layout exists, falls back to the view's layout direction; after layout, only
        // the first paragraph's direction counts; null gives false.
        if (textView == null || textView.getLayout() == null) {
            return textView != null && textView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }
        return textView.getLayout().getParagraphDirection(0) == android.text.Layout.DIR_RIGHT_TO_LEFT;
    }

    public static boolean safeUnbox(Boolean value) {
        return value != null && value;
    }

    public static float safeUnboxFloat(Object value, float def) {
        return value instanceof Number ? ((Number) value).floatValue() : def;
    }

    /**
     * Any Number is accepted and truncated, e.g. 2.9 gives 2; other types or null give def.
     */
    public static int safeUnboxInteger(Object value, int def) {
        return value instanceof Number ? ((Number) value).intValue() : def;
    }
}
