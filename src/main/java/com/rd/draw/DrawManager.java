package com.rd.draw;

import androidx.annotation.Nullable;

import com.rd.animation.data.Value;
import com.rd.draw.data.Indicator;

/**
 * Keeps the indicator state and the latest animation value to draw.
 */
public class DrawManager {
    public Indicator indicator = new Indicator();
    public Value value;

    public Indicator indicator() {
        return indicator;
    }

    public void updateValue(@Nullable Value value) {
        this.value = value;
    }
}
