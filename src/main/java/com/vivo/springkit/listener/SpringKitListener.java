/*
 * Callbacks for a spring animation's start, per-frame value updates, end and end-state change.
 */
package com.vivo.springkit.listener;

import com.vivo.springkit.rebound.Spring;

/**
 * SpringKit 动画的开始、逐帧、结束回调
 */
public interface SpringKitListener {
    void onSpringStart();

    void onSpringUpdate(Spring spring, float value);

    void onSpringEnd();

    void onSpringEndStateChange();
}
