/*
 * Supplies per-frame radius and alpha for a spreading circle. Over the first 0.8333 of the
 * animation, it grows from 0 to 1.5 times baseRadius while fading from 0.8 to 0, then stays at
 * full size and invisible.
 */
package com.vivo.accessibility.hear.ui;

import android.animation.TypeEvaluator;
import android.view.animation.PathInterpolator;

import app.util.StringUtil;

/**
 * hear类型TTS扩散效果的估值器
 */
public class HearTtsRadiusEvaluator implements TypeEvaluator {

    public float baseRadius;
    public float maxRadiusScale = 1.5f;
    public PathInterpolator interpolator = new PathInterpolator(0.4f, 0.0f, 0.45f, 1.0f);

    public HearTtsRadiusEvaluator(float baseRadius) {
        this.baseRadius = baseRadius;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        HearTtsRadiusEvaluator.RadiusAnimValue value = new HearTtsRadiusEvaluator.RadiusAnimValue();
        if (fraction >= 0.8333f) {
            value.alpha = 0;
            value.radius = baseRadius * maxRadiusScale;
        } else {
            // Rescales the first 83.33% of the timeline to 0..1, e.g. a fraction of 0.41665
            // becomes 0.5; if the curve gives 0.5 there, alpha is 0.4 and radius is 0.75 times
            // baseRadius.
            fraction = fraction / 0.8333f;
            float v = interpolator.getInterpolation(fraction);
            value.alpha = 0.8f - v * 0.8f;
            value.radius = baseRadius * 1.5f * v;
        }
        return value;
    }

    public class RadiusAnimValue {
        public float radius;
        public float alpha;

        @Override
        public String toString() {
            return StringUtil.newBuilder("RadiusAnimValue{radius=")
                    .append(radius)
                    .append(", alpha=")
                    .append(alpha)
                    .append('}').toString();
        }
    }
}
