package com.rd.animation;

/**
 * Runs the indicator animations; IndicatorManager only holds it.
 */
public class AnimationManager {
}
