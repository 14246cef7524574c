/*
 * Runs BaseSpringSystem's loop once per display frame through Choreographer. It measures elapsed
 * time with the uptime clock and reposts itself until loop reports idle.
 */
package com.vivo.springkit.rebound;

import android.os.SystemClock;
import android.view.Choreographer;

/**
 * 由 Choreographer 按屏幕刷新驱动的弹簧系统
 */
public class SpringSystem extends BaseSpringSystem {
    private long lastFrameTime = -1;

    public static SpringSystem create() {
        return new SpringSystem();
    }

    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            long now = SystemClock.uptimeMillis();
            // The first frame after a start advances by zero seconds, because there is no earlier
            // frame time to measure from.
            double elapsed = lastFrameTime < 0 ? 0 : (now - lastFrameTime) / 1000.0;
            lastFrameTime = now;
            if (loop(elapsed)) {
                Choreographer.getInstance().postFrameCallback(this);
            } else {
                lastFrameTime = -1;
            }
        }
    };

    @Override
    protected void startLoop() {
        lastFrameTime = -1;
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }
}
