/*
 * Returns a Float scale for an animator, easing the fraction with a cubic curve and ignoring the
 * start and end values. The scale field keeps the last value returned.
 */
package com.vivo.accessibility.hear.ui;

import android.animation.TypeEvaluator;
import android.view.animation.PathInterpolator;

import app.util.StringUtil;

import com.vivo.accessibility.lib.util.Logit;

public class AvatarFrameScaleEvaluator implements TypeEvaluator {

    public PathInterpolator interpolator = new PathInterpolator(0.33f, 0, 0.67f, 1);

    public float scale;

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        float animateFraction = interpolator.getInterpolation(fraction);
        // The curve is symmetric, so a fraction of 0.5 interpolates to 0.5 and the first half ends
        // at a scale of 1.0 - 0.05 = 0.95.
        if (fraction <= 0.5f) {
            // first half: shrink from 1.0f by up to a tenth of the interpolated fraction
            scale = 1.0f - animateFraction * 0.1f;
        } else {
            scale = StringUtil.scaleValue(animateFraction, 0.5f, 0.1f, 0.95f);
        }
        Logit.i("AvatarFrameScaleEvaluator", "fraction: " + fraction + ", scale: " + scale);
        return scale;
    }
}
