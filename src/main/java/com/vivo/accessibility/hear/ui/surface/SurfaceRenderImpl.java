/*
 * Base class for the renders: it keeps the Context and supplies a 16 ms default frame interval.
 * Its factory maps a class name to a render, and any name but AvatarSurfaceRender, null included,
 * gives a FrameSurfaceRender.
 */
package com.vivo.accessibility.hear.ui.surface;

import android.content.Context;

public abstract class SurfaceRenderImpl implements SurfaceRender {

    public Context context;

    public SurfaceRenderImpl(Context context, String name) {
        this.context = context;
    }

    public static SurfaceRender createRenderInstance(Context context, String name) {
        if ("AvatarSurfaceRender".equals(name)) {
            return new AvatarSurfaceRender(context, name);
        }
        return new FrameSurfaceRender(context, name);
    }

    @Override
    public int getFrameSpaceTime() {
        return 16;
    };
}
