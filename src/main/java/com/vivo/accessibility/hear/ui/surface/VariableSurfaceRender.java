package com.vivo.accessibility.hear.ui.surface;

/**
 * A SurfaceRender whose frame image and background can be swapped while paused.
 */
public interface VariableSurfaceRender extends SurfaceRender {
    void changeSurfaceRender(int imgRes, int bgRes);
}
