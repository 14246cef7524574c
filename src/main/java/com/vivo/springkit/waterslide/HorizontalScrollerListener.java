package com.vivo.springkit.waterslide;

import com.vivo.springkit.scorller.ScrollerListener;

class HorizontalScrollerListener implements ScrollerListener {
    public final WaterSlideAnimEdge edge;

    public HorizontalScrollerListener(WaterSlideAnimEdge edge) {
        this.edge = edge;
    }

    @Override
    public void update() {
        WaterSlideAnimEdge edge = this.edge;
        // Reports the X of horizontalScroller with Y filled by Integer.MAX_VALUE. slopeEvent 1
        // is the same as for other scroller frames.
        edge.notifyUpdate(edge.horizontalScroller.getCurrX(), Integer.MAX_VALUE, 1);
    }

    @Override
    public void stop() {
        if (edge.isAllStopped() && edge.endNotifyPending) {
            edge.notifyEnd();
        }
    }
}
