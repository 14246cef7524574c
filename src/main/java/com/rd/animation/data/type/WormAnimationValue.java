package com.rd.animation.data.type;

import com.rd.animation.data.Value;

/**
 * The worm's rectangle: its start and end coordinates.
 */
public class WormAnimationValue implements Value {
    public int rectStart;
    public int rectEnd;

    public int getRectStart() {
        return rectStart;
    }

    public void setRectStart(int rectStart) {
        this.rectStart = rectStart;
    }

    public int getRectEnd() {
        return rectEnd;
    }

    public void setRectEnd(int rectEnd) {
        this.rectEnd = rectEnd;
    }
}
