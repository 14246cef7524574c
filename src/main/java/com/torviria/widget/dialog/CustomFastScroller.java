/*
 * Base fast-scroller whose operations are no-ops with neutral results: null, 0 or false. The
 * factory always returns VCustomFastScroller, which overrides them to drive a real scroller.
 */
package com.torviria.widget.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;

public class CustomFastScroller {

    public Object fastScroller = null;

    public static CustomFastScroller createFastScroller(ViewGroup viewGroup){
        return new VCustomFastScroller(viewGroup);
    }

    public CustomFastScroller(ViewGroup viewGroup) {
        // buildScroller is called during construction, before subclass field initializers run, so
        // an override must not rely on its own fields.
        fastScroller = buildScroller(viewGroup);
    }

    public Object buildScroller(ViewGroup viewGroup){
        return null;
    }
    public Object getFastScroller() {
        return fastScroller;
    }
    public int getFastThumbHeight() {
        return 0;
    }
    public void onScrollChanged() {

    }
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    public void setPadding(int start,int top,int end,int bottom) {

    }

    public void setScrollBarEnabled(boolean fastScrollerBarEnabled) {

    }

    public void onScrollChanged(float position) {

    }
}
