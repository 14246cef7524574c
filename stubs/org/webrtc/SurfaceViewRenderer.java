// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

/**
 * Renders no video: each frame is shown as one solid colour (the colour of its first pixel), drawn
 * on the surface when there is one and on the view itself. The first frame after init reports
 * onFirstFrameRendered and the frame size to the RendererEvents given to init.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink, RendererCommon.RendererEvents {
    private RendererCommon.RendererEvents rendererEvents;
    private boolean initialized;
    private boolean firstFrameShown;
    private volatile int frameColor = Color.TRANSPARENT;

    public SurfaceViewRenderer(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
        this.initialized = true;
        this.firstFrameShown = false;
    }

    public void release() {
        initialized = false;
        rendererEvents = null;
        frameColor = Color.TRANSPARENT;
        postInvalidate();
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (!initialized || frame == null) {
            return;
        }
        VideoFrame.Buffer buffer = frame.getBuffer();
        int color = frameColor;
        if (buffer instanceof VideoFrame.I420Buffer) {
            VideoFrame.I420Buffer i420 = (VideoFrame.I420Buffer) buffer;
            color = yuvToColor(at0(i420.getDataY()), at0(i420.getDataU()), at0(i420.getDataV()));
        }
        boolean changed = color != frameColor;
        frameColor = color;
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawColor(color);
                getHolder().unlockCanvasAndPost(canvas);
            }
        }
        if (changed) {
            postInvalidate();
        }
        if (!firstFrameShown) {
            firstFrameShown = true;
            onFrameResolutionChanged(buffer.getWidth(), buffer.getHeight(), frame.getRotation());
            onFirstFrameRendered();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameColor != Color.TRANSPARENT) {
            canvas.drawColor(frameColor);
        }
    }

    @Override
    public void onFirstFrameRendered() {
        if (rendererEvents != null) {
            rendererEvents.onFirstFrameRendered();
        }
    }

    @Override
    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        if (rendererEvents != null) {
            rendererEvents.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    private static int at0(ByteBuffer plane) {
        return plane.remaining() > 0 ? plane.get(plane.position()) & 0xff : 128;
    }

    private static int yuvToColor(int y, int u, int v) {
        int r = clamp(y + 1.402f * (v - 128));
        int g = clamp(y - 0.344f * (u - 128) - 0.714f * (v - 128));
        int b = clamp(y + 1.772f * (u - 128));
        return Color.rgb(r, g, b);
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
