/*
 * Callbacks a scroller uses for each frame's update and for stopping.
 */
package com.vivo.springkit.scorller;

/**
 * 滚动器每帧更新与停止回调
 */
public interface ScrollerListener {
    void update();

    void stop();
}
