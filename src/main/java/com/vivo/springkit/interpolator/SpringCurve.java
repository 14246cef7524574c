/*
 * Precomputes a spring's motion from 0 toward distance in fixed 4 ms steps and stores the position
 * and velocity after each step. Lookups then interpolate linearly between the stored samples.
 * compute must run before positionAt and velocityAt, and each call replaces the previous samples
 * and duration.
 */
package com.vivo.springkit.interpolator;

import com.vivo.springkit.rebound.Spring;
import com.vivo.springkit.rebound.SpringConfig;

/**
 * 预先模拟一段从 0 到 distance 的弹簧运动，按时间比例查位置与速度
 */
class SpringCurve {
    /** 采样步长（秒） */
    private static final double STEP_SEC = 0.004;
    /** 最长模拟时间（秒） */
    private static final double MAX_SEC = 10;

    private float[] positions = new float[0];
    private float[] velocities = new float[0];
    private float distance;
    private long durationMs;

    void compute(float distance, float velocity, double tension, double friction) {
        this.distance = distance;
        // A zero distance stores no samples, so positionAt falls back to the time fraction itself
        // and velocityAt to 0. This also keeps positionAt from dividing by zero.
        if (distance == 0) {
            positions = new float[0];
            velocities = new float[0];
            durationMs = 0;
            return;
        }
        Spring spring = new Spring();
        spring.setSpringConfig(new SpringConfig(tension, friction));
        spring.setRestDisplacementThreshold(0.5);
        spring.setRestSpeedThreshold(1);
        spring.setCurrentValue(0);
        spring.setEndValue(distance);
        spring.setVelocity(velocity);
        // 10 / 0.004 gives at most 2500 steps, so the arrays hold 2501 samples counting the start.
        int max = (int) (MAX_SEC / STEP_SEC);
        float[] pos = new float[max + 1];
        float[] vel = new float[max + 1];
        int count = 0;
        pos[count] = 0;
        vel[count] = velocity;
        while (!spring.isAtRest() && count < max) {
            spring.advance(STEP_SEC);
            count++;
            pos[count] = (float) spring.getCurrentValue();
            vel[count] = (float) spring.getVelocity();
        }
        positions = java.util.Arrays.copyOf(pos, count + 1);
        velocities = java.util.Arrays.copyOf(vel, count + 1);
        // The duration is the simulated time: for example, 150 steps give 150 × 4 ms = 600 ms.
        durationMs = Math.round(count * STEP_SEC * 1000);
    }

    long getDurationMs() {
        return durationMs;
    }

    /**
     * fraction 为时间比例 0..1，返回走过的距离比例
     */
    float positionAt(float fraction) {
        if (positions.length < 2) {
            return fraction;
        }
        return sample(positions, fraction) / distance;
    }

    float velocityAt(float fraction) {
        if (velocities.length < 2) {
            return 0;
        }
        return sample(velocities, fraction);
    }

    private static float sample(float[] values, float fraction) {
        // The fraction is clamped to 0..1 and scaled to an index. With 5 samples, fraction 0.3
        // gives index 1.2, which is 20% of the way from sample 1 to sample 2.
        float index = Math.max(0, Math.min(1, fraction)) * (values.length - 1);
        int low = (int) index;
        int high = Math.min(low + 1, values.length - 1);
        return values[low] + (values[high] - values[low]) * (index - low);
    }
}
