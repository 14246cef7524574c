/*
 * Builds a new ResponsiveState from a Context each time it is called. The state holds a device
 * type from VDeviceUtils checks, the current orientation and the default display, and nothing is
 * cached between calls.
 */
package com.torviria.widget.responsive;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.torviria.core.utils.VDeviceUtils;

public final class ResponsiveCalculate {
    private ResponsiveCalculate() {
    }

    public static ResponsiveState getResponsiveStateByContext(Context context) {
        ResponsiveState state = new ResponsiveState();
        // The checks run in the order pad, fold, flip, and the first true one wins; when none is
        // true the type keeps its DEVICE_PHONE default.
        if (VDeviceUtils.isPad()) {
            state.mDeviceType = ResponsiveState.DEVICE_PAD;
        } else if (VDeviceUtils.isFold()) {
            state.mDeviceType = ResponsiveState.DEVICE_FOLD;
        } else if (VDeviceUtils.isFlip()) {
            state.mDeviceType = ResponsiveState.DEVICE_FLIP;
        }
        state.mWindowStatus = context.getResources().getConfiguration().orientation;
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        // mDisplay is null when no DisplayManager is available, so readers must check it before
        // use.
        state.mDisplay = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        return state;
    }
}
