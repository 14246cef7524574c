package com.rd.animation.data.type;

import com.rd.animation.data.Value;

/**
 * The worm's rectangle: its start and end coordinates.
 */
public class WormAnimationValue implements Value {
    public int rectStart;
    public int rectEnd;

    public void setRectStart(int rectStart) {
        this.rectStart = rectStart;
    }

    public void setRectEnd(int rectEnd) {
        this.rectEnd = rectEnd;
    }
}
