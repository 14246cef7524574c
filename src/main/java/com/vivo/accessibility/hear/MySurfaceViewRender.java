/*
 * A WebRTC SurfaceViewRenderer that can report the next rendered frame once. The caller arms a
 * flag, and the following onFrame calls onFirstFrameRendered and then clears the flag.
 */
package com.vivo.accessibility.hear;

import android.content.Context;
import android.util.AttributeSet;

import com.vivo.accessibility.lib.util.Logit;

import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

public class MySurfaceViewRender extends SurfaceViewRenderer {
    public MySurfaceViewRender(Context context) {
        super(context);
    }

    /**
     * Set through the setter and read in onFrame, which can run on another thread, hence volatile.
     */
    public volatile boolean firstFrameRenderFeedback = false;

    public MySurfaceViewRender(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // 此处为实现webrtc的内置方法。该方法继承于渲染器VideoSink，调用时机为收到视频源的回调时，也就是差不多函数名的意思了。
    @Override
    public void onFrame(VideoFrame frame) {
        super.onFrame(frame);
        // One-shot: the flag is cleared after the callback, so later frames stay silent until it
        // is armed again.
        if (firstFrameRenderFeedback) {
            Logit.d("Rookieek-WebrtcUtil", "onframe mFirstFrameRenderFeedback");
            onFirstFrameRendered();
            firstFrameRenderFeedback = false;
        }
    }

    public void setFirstFrameRenderFeedback(boolean firstFrameRenderFeedback) {
        this.firstFrameRenderFeedback = firstFrameRenderFeedback;
    }

}
