package com.vivo.accessibility.hear.util;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listeners that drop a click arriving within the debounce window of the last accepted
 * click. The window is global: a click on one view also holds back clicks on every other.
 */
public class ClickUtils {

    private static final long DEFAULT_DURATION = 1000L;
    private static long lastClickTime = -DEFAULT_DURATION;
    private static long lastDuration = 0;

    public static void applyGlobalDebouncing(View view, View.OnClickListener listener) {
        applyGlobalDebouncing(new View[]{view}, DEFAULT_DURATION, listener);
    }

    public static void applyGlobalDebouncing(View view, long duration, View.OnClickListener listener) {
        applyGlobalDebouncing(new View[]{view}, duration, listener);
    }

    public static void applyGlobalDebouncing(View[] views, long duration, View.OnClickListener listener) {
        if (views == null || listener == null) {
            return;
        }
        View.OnClickListener debounced = v -> {
            long now = SystemClock.elapsedRealtime();
            if (now - lastClickTime < lastDuration) {
                return;
            }
            lastClickTime = now;
            lastDuration = duration;
            listener.onClick(v);
        };
        for (View view : views) {
            if (view != null) {
                view.setOnClickListener(debounced);
            }
        }
    }
}
