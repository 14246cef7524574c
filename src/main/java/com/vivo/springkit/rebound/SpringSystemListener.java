/*
 * BaseSpringSystem.loop calls these on each frame, once before and once after the springs advance.
 */
package com.vivo.springkit.rebound;

/**
 * 每帧积分前后的回调
 */
public interface SpringSystemListener {
    void onBeforeIntegrate(BaseSpringSystem springSystem);

    void onAfterIntegrate(BaseSpringSystem springSystem);
}
