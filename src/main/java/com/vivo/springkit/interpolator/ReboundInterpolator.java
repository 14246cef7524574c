/*
 * Wraps a SpringCurve as an Android interpolator. setValue simulates the spring once for a
 * distance and a start velocity. getDuration gives how long that simulation ran. getInterpolation
 * maps each time fraction to a fraction of the distance and records the spring's velocity at that
 * point.
 */
package com.vivo.springkit.interpolator;

import android.animation.TimeInterpolator;
import android.view.animation.Interpolator;

/**
 * 弹簧曲线插值器：setValue 给出距离与初速度，时长由弹簧静止的时刻决定
 */
public class ReboundInterpolator implements Interpolator, TimeInterpolator {
    private static final double DEFAULT_TENSION = 100;
    private static final double DEFAULT_FRICTION = 17;

    private final SpringCurve curve = new SpringCurve();
    /** 最近一次取插值时弹簧的速度 */
    private float springEstimateVelocity;

    public void setValue(int distance, int velocity) {
        setValue(distance, velocity, DEFAULT_TENSION, DEFAULT_FRICTION);
    }

    public void setValue(int distance, int velocity, double tension, double friction) {
        curve.compute(distance, velocity, tension, friction);
        // Until getInterpolation first runs, the reported velocity is the start velocity passed in
        // here.
        springEstimateVelocity = velocity;
    }

    public long getDuration() {
        return curve.getDurationMs();
    }

    public float getSpringEstimateVelocity() {
        return springEstimateVelocity;
    }

    @Override
    public float getInterpolation(float input) {
        springEstimateVelocity = curve.velocityAt(input);
        return curve.positionAt(input);
    }
}
