package com.vivo.accessibility.hear.ui.surface;

import android.graphics.Canvas;

/**
 * What SurfaceAnimView draws: created and sized with the surface, asked for a frame every
 * getFrameSpaceTime() ms, told when the view is shown or hidden, and released with the surface.
 */
public interface SurfaceRender {
    void onRenderCreate();

    void onRenderChanged(int width, int height);

    void onRenderDraw(Canvas canvas);

    void onRenderDestroy();

    void onVisibilityChange(boolean visible);

    int getFrameSpaceTime();
}
