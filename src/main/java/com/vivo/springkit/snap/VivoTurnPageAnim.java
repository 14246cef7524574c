/*
 * Gives a ViewPager a custom page-turn scroller and tracks touch velocity. The constructor reads
 * the system maximum fling velocity, installs a touch listener that feeds down, move and up events
 * to a shared VelocityTracker, swaps the pager's private scroller for a VivoScroller by
 * reflection, and turns off overscroll. The listener always returns false, so the pager still
 * handles every touch itself.
 */
package com.vivo.springkit.snap;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

import com.vivo.springkit.scorller.VivoScroller;
import com.vivo.springkit.utils.LogKit;

import java.lang.reflect.Field;

public class VivoTurnPageAnim {
    /**
     * Obtained on the first down and reused; each down clears it so a gesture starts fresh.
     */
    public VelocityTracker velocityTracker;
    public int activePointerId;
    public final ViewPager viewPager;
    //最大有效滑动速度
    public final int maxFlingVelocity;
    /**
     * Null when reflection fails, so callers must check it.
     */
    public final VivoScroller scroller;

    public VivoTurnPageAnim(ViewPager viewPager) {
        Context context = viewPager.getContext();
        this.viewPager = viewPager;
        this.maxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        setTouchListener();
        scroller = setViewPagerScroller(context, viewPager);
        viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setTouchListener() {
        viewPager.setOnTouchListener((v, event) -> {
            if (event == null) {
                return false;
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    activePointerId = event.getPointerId(0);
                    if (velocityTracker == null) {
                        velocityTracker = VelocityTracker.obtain();
                    }
                    velocityTracker.clear();
                    velocityTracker.addMovement(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the tracked pointer has lifted, the first remaining pointer becomes the
                    // active one.
                    if (event.findPointerIndex(activePointerId) == -1) {
                        activePointerId = event.getPointerId(0);
                    }
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (velocityTracker != null) {
                        velocityTracker.addMovement(event);
                        // Velocity in pixels per second, capped at the scaled maximum.
                        velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    }
                    break;
                default:
                    break;
            }
            return false;
        });
    }

    //通过反射将ViewPager的mScroller替换为VivoScroller
    public VivoScroller setViewPagerScroller(Context context, ViewPager viewPager) {
        try {
            // Depends on ViewPager's private field named mScroller; if it is missing or can't be
            // set, the error is logged and null returned, leaving the pager's own scroller in
            // place.
            Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            VivoScroller vivoScroller = new VivoScroller(context);
            try {
                scrollerField.set(viewPager, vivoScroller);
                return vivoScroller;
            } catch (IllegalAccessException e) {
                LogKit.e("ViewPagerAnim", e.getMessage());
                return null;
            }
        } catch (NoSuchFieldException e) {
            LogKit.e("ViewPagerAnim", e.getMessage());
        }
        return null;
    }
}
