/*
 * Builds a VFastScroller over a ViewGroup and forwards the base class's scroller calls to it. The
 * base constructor calls buildScroller, which sets zero padding, turns the plain scroll bar on and
 * the fast bar and text popup off, and attaches a ScrollViewHelper that reads metrics from a
 * VCustomScrollView. The constructor then stores the typed result in scroller. While it is null,
 * every forwarding method does nothing and returns 0 or false.
 */
package com.torviria.widget.dialog;

import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;

import com.torviria.widget.scrollbar.Predicate;
import com.torviria.widget.scrollbar.VFastScroller;
import com.torviria.widget.scrollbar.VFastScrollerBuilder;

public class VCustomFastScroller extends CustomFastScroller {

    /**
     * The initializer runs after buildScroller returns, so the real value is assigned later in the
     * constructor.
     */
    public VFastScroller scroller = null;

    public VCustomFastScroller(ViewGroup viewGroup) {
        super(viewGroup);
        try {
            // A null result casts to null. Any other type that is not a VFastScroller throws, is
            // caught, and leaves scroller null.
            scroller = (VFastScroller)fastScroller;
        } catch (Throwable e) {}
    }

    @Override
    public final Object buildScroller(ViewGroup viewGroup) {
        try {
            VFastScroller fscroller = new VFastScrollerBuilder(viewGroup)
                    .setPadding(0, 0, 0, 0)
                    .setViewHelper(new ScrollViewHelper(viewGroup))
                    .build();
            fscroller.setFastScrollBarEnabled(false);
            fscroller.setScrollBarEnabled(true);
            fscroller.setTextPopupViewEnabled(false);
            return fscroller;
        } catch (Throwable e) {}
        return null;

    }

    public Object getFastScroller() {
        // Returns the typed field, which equals the inherited fastScroller whenever the cast
        // succeeded.
        return scroller;
    }

    public int getFastThumbHeight() {
        if (scroller != null) {
            return scroller.getFastThumbHeight();
        }
        return 0;
    }

    public void onScrollChanged() {
        if (scroller != null) {
            scroller.onScrollChanged();
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        if (scroller != null) {
            return scroller.onTouchEvent(ev);
        }
        return false;
    }

    public void setPadding(int start,int top,int end,int bottom) {
        if (scroller != null) {
            // Only top and bottom reach the scroller; start and end are ignored.
            scroller.setScrollbarPadding(top, bottom);
        }
    }

    public void setScrollBarEnabled(boolean fastScrollerBarEnabled) {
        if (scroller != null) {
            scroller.setScrollBarEnabled(fastScrollerBarEnabled);
        }
    }

    public void onScrollChanged(float position) {
        if (scroller != null) {
            scroller.onScrollChanged(position);
        }
    }


    /**
     * Feeds the scroller its scroll metrics from the host view. Every getter reports 0 unless the
     * view is a VCustomScrollView, so other containers give the scroller no range.
     */
    public static class ScrollViewHelper implements VFastScroller.ViewHelper {

        public final ViewGroup viewGroup;

        public ScrollViewHelper(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
        }

        public void scrollBy(int dx, int dy) {
            viewGroup.scrollBy(dx, dy);
        }

        public int getVerticalScrollOffset() {
            if (viewGroup instanceof VCustomScrollView) {
                return ((VCustomScrollView)viewGroup).getVerticalScrollOffset();
            }
            return 0;
        }

        public int getVerticalScrollExtent() {
            if (viewGroup instanceof VCustomScrollView) {
                return ((VCustomScrollView)viewGroup).getVerticalScrollExtent();
            }
            return 0;
        }

        public int getVerticalScrollRange() {
            if (viewGroup instanceof VCustomScrollView) {
                return ((VCustomScrollView)viewGroup).getVerticalScrollRange();
            }
            return 0;
        }

        public int getHorizontalScrollOffset() {
            if (viewGroup instanceof VCustomScrollView) {
                return ((VCustomScrollView)viewGroup).getHorizontalScrollOffset();
            }
            return 0;
        }

        public int getHorizontalScrollRange() {
            if (viewGroup instanceof VCustomScrollView) {
                return ((VCustomScrollView)viewGroup).getHorizontalScrollRange();
            }
            return 0;
        }

        public int getHorizontScrollExtent() {
            if (viewGroup instanceof VCustomScrollView) {
                return ((VCustomScrollView)viewGroup).getHorizontalScrollOExtent();
            }
            return 0;
        }

        /**
         * No listener is attached to the view here. Scroll changes and touches reach the scroller
         * only when the owner calls the forwarding onScrollChanged and onTouchEvent methods.
         */
        public void addOnScrollChangedListener(Runnable listener) {

        }

        public void addOnTouchEventListener(Predicate<MotionEvent> listener) {

        }

        public ViewGroupOverlay getOverlay() {
            return viewGroup.getOverlay();
        }

        public CharSequence getPopupText() {
            // No popup text is supplied, matching the text popup disabled in buildScroller.
            return null;
        }
    }
}
