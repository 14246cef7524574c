/*
 * Relays verticalScroller frames to the edge as a Y-only update, with X set to Integer.MAX_VALUE
 * and slopeEvent 1. When the scroller stops, it notifies the end listeners if every edge animation
 * has stopped and an end is still pending.
 */
package com.vivo.springkit.waterslide;

import com.vivo.springkit.scorller.ScrollerListener;

class VerticalScrollerListener implements ScrollerListener {
    public final WaterSlideAnimEdge edge;

    public VerticalScrollerListener(WaterSlideAnimEdge edge) {
        this.edge = edge;
    }

    @Override
    public void update() {
        WaterSlideAnimEdge edge = this.edge;
        edge.notifyUpdate(Integer.MAX_VALUE, edge.verticalScroller.getCurrY(), 1);
    }

    @Override
    public void stop() {
        if (edge.isAllStopped() && edge.endNotifyPending) {
            edge.notifyEnd();
        }
    }
}
