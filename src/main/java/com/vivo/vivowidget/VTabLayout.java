/*
 * Extends the Material TabLayout with a flag that, when false, consumes touch events on the tab
 * strip without passing them on to TabLayout's own handling. The flag is checked on every touch
 * event, so changing it takes effect immediately. An easing curve and a duration are exposed as
 * public constants.
 */
package com.vivo.vivowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.PathInterpolator;

import com.google.android.material.tabs.TabLayout;

public class VTabLayout extends TabLayout {

    /**
     * A cubic easing curve with control points (0.33, 0) and (0.67, 1).
     */
    public static final PathInterpolator PATH_INTERPOLATOR = new PathInterpolator(0.33f, 0.0f, 0.67f, 1.0f);
    public static final int ANIM_DURATION = 350;
    public boolean scrollable = true;

    public VTabLayout(Context context) {
        super(context);
    }

    public VTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning true marks the event handled, so nothing behind the strip receives it while
        // scrolling is off.
        return scrollable ? super.onTouchEvent(ev) : true;
    }

    public boolean isScroll() {
        return scrollable;
    }

    public void setScroll(boolean isScrollable) {
        scrollable = isScrollable;
    }
}
