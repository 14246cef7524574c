/*
 * No-op SpringListener, so subclasses override only the callbacks they need.
 */
package com.vivo.springkit.rebound;

/**
 * 空实现，只覆写需要的回调
 */
public class SimpleSpringListener implements SpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
    }

    @Override
    public void onSpringAtRest(Spring spring) {
    }

    @Override
    public void onSpringActivate(Spring spring) {
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
    }
}
