/*
 * Bridges animation to drawing: each value the animation controller reports is stored in the draw
 * manager, and the optional listener is then told to redraw. The draw and animation managers are
 * public fields that must be set before use.
 */
package com.rd;

import androidx.annotation.Nullable;

import com.rd.animation.AnimationManager;
import com.rd.animation.controller.ValueController;
import com.rd.animation.data.Value;
import com.rd.draw.DrawManager;
import com.rd.draw.data.Indicator;

public class IndicatorManager implements ValueController.UpdateListener {

    public DrawManager drawManager;
    public AnimationManager animationManager;
    public Listener listener;

    public AnimationManager animate() {
        return animationManager;
    }

    public DrawManager drawer() {
        return drawManager;
    }

    public Indicator indicator() {
        return drawManager.indicator();
    }

    @Override
    public void onValueUpdated(@Nullable Value value) {
        drawManager.updateValue(value);
        // The listener is optional. With none set, the value is still stored in the draw manager.
        if (listener != null) {
            listener.onIndicatorUpdated();
        }
    }

    public interface Listener {
        void onIndicatorUpdated();
    }

}
