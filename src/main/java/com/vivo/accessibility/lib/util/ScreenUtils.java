package com.vivo.accessibility.lib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

/**
 * Screen sizes; the conversions hand on to DensityUtils.
 */
public class ScreenUtils {

    /**
     * Settings.Secure key of the navigation mode: 2 is gesture navigation.
     */
    private static final String NAVIGATION_MODE = "navigation_mode";
    private static final int NAVIGATION_MODE_GESTURE = 2;

    public static int convertDpToPx(Context context, float dp) {
        return DensityUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return DensityUtils.getScreenHeight(context);
    }

    public static int getNavigationBarHeight(Context context) {
        return DensityUtils.getNavigationBarHeight(isNotVirtualGesture(context.getContentResolver()));
    }

    /**
     * True when the navigation bar is replaced by gestures.
     */
    public static boolean isNotVirtualGesture(ContentResolver resolver) {
        return Settings.Secure.getInt(resolver, NAVIGATION_MODE, 0) == NAVIGATION_MODE_GESTURE;
    }
}
