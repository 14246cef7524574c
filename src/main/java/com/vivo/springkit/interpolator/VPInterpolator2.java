/*
 * Scroll interpolator with two curves. In SPRING_MODE it reads a spring simulation that setValue
 * precomputes from the current SpringConfig. In any other mode it uses a fixed exponential
 * ease-out that ignores setValue. getDuration reports the spring simulation's length whichever
 * mode is set.
 */
package com.vivo.springkit.interpolator;

import android.view.animation.Interpolator;

import com.vivo.springkit.rebound.SpringConfig;

/**
 * 滚动插值器：模式 0 沿弹簧曲线（时长由弹簧决定），模式 1 为粘滞减速曲线
 */
public class VPInterpolator2 implements Interpolator {
    public static final int SPRING_MODE = 0;
    /** 粘滞曲线的衰减系数 */
    private static final float VISCOUS_FACTOR = 5f;

    private final SpringCurve curve = new SpringCurve();
    private SpringConfig springConfig = new SpringConfig(100, 17);
    private int interpolatorMode = SPRING_MODE;

    public void setSpringConfig(SpringConfig springConfig) {
        this.springConfig = springConfig;
    }

    public void setInterpolatorMode(int interpolatorMode) {
        this.interpolatorMode = interpolatorMode;
    }

    public int getInterpolatorMode() {
        return interpolatorMode;
    }

    public void setValue(int distance, int velocity) {
        // The config is read here, so a later setSpringConfig takes effect only after another
        // setValue.
        curve.compute(distance, velocity, springConfig.tension, springConfig.friction);
    }

    public long getDuration() {
        return curve.getDurationMs();
    }

    @Override
    public float getInterpolation(float input) {
        if (interpolatorMode == SPRING_MODE) {
            return curve.positionAt(input);
        }
        // This curve is normalized so that input 0 maps to 0 and input 1 maps to exactly 1.
        return (float) ((1 - Math.exp(-VISCOUS_FACTOR * input)) / (1 - Math.exp(-VISCOUS_FACTOR)));
    }
}
