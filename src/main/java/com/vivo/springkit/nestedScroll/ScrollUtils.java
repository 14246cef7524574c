/*
 * Static helpers that report whether a view can still scroll in a given direction and give the
 * display size in pixels.
 */
package com.vivo.springkit.nestedScroll;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 子视图能否继续滚动（Up/Left 为向起点方向，Down/Right 为向终点方向），以及窗口尺寸
 */
public final class ScrollUtils {
    private ScrollUtils() {
    }

    public static boolean canChildScrollUp(View view) {
        // A negative direction means toward the start (up or left) and a positive one toward the
        // end. A null view counts as unable to scroll.
        return view != null && view.canScrollVertically(-1);
    }

    public static boolean canChildScrollDown(View view) {
        return view != null && view.canScrollVertically(1);
    }

    public static boolean canChildScrollLeft(View view) {
        return view != null && view.canScrollHorizontally(-1);
    }

    public static boolean canChildScrollRight(View view) {
        return view != null && view.canScrollHorizontally(1);
    }

    public static int getWindowHeight(Context context) {
        // Reads the display metrics of the context's resources, so context must not be null.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getWindowWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }
}
