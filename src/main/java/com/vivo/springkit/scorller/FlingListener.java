/*
 * Callback asking to switch from a fling that has passed its bounds into a spring-back.
 */
package com.vivo.springkit.scorller;

/**
 * 惯性滑动越界后转入回弹
 */
public interface FlingListener {
    void continueToSpringBack();
}
