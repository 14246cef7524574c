/*
 * Interpolates between two packed ARGB int colours for animations. Red, green and blue are scaled
 * to 0–1 and raised to the power 2.2, blended linearly, then raised to 1/2.2 and scaled back, so
 * the mix happens in an approximately linear-light space; alpha is blended directly.
 */
package com.vivo.springkit.evaluator;


import android.animation.TypeEvaluator;

public class ArgbEvaluator implements TypeEvaluator {

    /**
     * getInstance returns this platform evaluator, not an instance of this class.
     */
    public static final android.animation.ArgbEvaluator sharedEvaluator = new android.animation.ArgbEvaluator();

    public static android.animation.ArgbEvaluator getInstance() {
        return sharedEvaluator;
    }

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Casting Object to int unboxes an Integer, so any other boxed type throws
        // ClassCastException.
        float startA = (((int) startValue) >> 24 & 0xff) / 255.0f;
        float startR = (float) Math.pow((((int) startValue) >> 16 & 0xff) / 255.0f, 2.2);
        float startG = (float) Math.pow((((int) startValue) >> 8 & 0xff) / 255.0f, 2.2);
        float startB = (float) Math.pow((((int) startValue) & 0xff) / 255.0f, 2.2);

        float endA = (((int) endValue) >> 24 & 0xff) / 255.0f;
        float endR = (float) Math.pow((((int) endValue) >> 16 & 0xff) / 255.0f, 2.2);
        float endG = (float) Math.pow((((int) endValue) >> 8 & 0xff) / 255.0f, 2.2);
        float endB = (float) Math.pow((((int) endValue) & 0xff) / 255.0f, 2.2);


        float a = (endA - startA) * fraction + startA;
        float r = (endR - startR) * fraction + startR;
        float g = (endG - startG) * fraction + startG;
        float b = (endB - startB) * fraction + startB;

        a = a * 255.0f;
        r = (float) Math.pow(r, (1.0 / 2.2)) * 255.0f;
        g = (float) Math.pow(g, (1.0 / 2.2)) * 255.0f;
        b = (float) Math.pow(b, (1.0 / 2.2)) * 255.0f;

        // For example, halfway from black to white gives r = 0.5^(1/2.2) × 255 ≈ 186 rather than
        // 128.
        int argb = Math.round(a) << 24 | Math.round(r) << 16 | Math.round(g) << 8 | Math.round(b);
        return argb;
    }
}
