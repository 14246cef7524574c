package com.vivo.springkit.utils.converter;

import android.util.Log;

/**
 * GoogleValueConversion is a helper class for converting spring parameters
 * from AfterEffect-style and Rebound-style values.
 * <p>
 * {@link #stiffnessFromAfterEffect(double, double)} remembers the computed stiffness,
 * which {@link #dampingRatioFromAfterEffect(double)} then uses.
 */
@SuppressWarnings("unused")
public class GoogleValueConversion {

    /**
     * Shared by all callers and threads. Each stiffnessFromAfterEffect call overwrites it, and it
     * stays 0 until the first call.
     */
    public static double stiffness;

    /**
     * Convert an AfterEffect-style damping value to a damping ratio for the given stiffness.
     *
     * @param dampingRatio AfterEffect damping value
     * @param stiffness    stiffness
     * @return the corresponding damping ratio
     */
    public static double dampingRatioFromAfterEffect(double dampingRatio, double stiffness) {
        // Formula: damping = dampingRatio * 2.2 / sqrt(stiffness)
        return (float) (dampingRatio * 2.2 / Math.sqrt(stiffness));
    }

    /**
     * Convert an AfterEffect-style damping value to a damping ratio, using the
     * stiffness stored by the last call of {@link #stiffnessFromAfterEffect(double, double)}.
     * <p><b>Note:</b> {@link #stiffnessFromAfterEffect(double, double)} should be called
     * before this call.</p>
     *
     * @param dampingCoefficient AfterEffect damping value
     * @return the corresponding damping ratio
     */
    public static double dampingRatioFromAfterEffect(double dampingCoefficient) {
        // This only logs. The division below still runs, so with stiffness 0 the result is
        // infinite, or NaN for a zero coefficient.
        if (stiffness == 0.0) {
            Log.e("GoogleValueConversion", "Please get stiffness first!!");
        }
        // With the stored 251.58 and coefficient 1, this gives 2.2 / 15.86 ≈ 0.139.
        return (float) (dampingCoefficient * 2.2 / Math.sqrt(stiffness));
    }

    /**
     * Convert AfterEffect parameters to a stiffness and remember the result.
     *
     * @param shapeCoefficient   AfterEffect shape value
     * @param dampingCoefficient AfterEffect damping value
     * @return the corresponding stiffness
     */
    public static double stiffnessFromAfterEffect(double shapeCoefficient, double dampingCoefficient) {
        // Formula: stiffness = (2 * pi * 2.5 * shape)^2 + (2.2 * damping)^2
        double damping = dampingCoefficient * 2.2;
        // Stored rounded to float precision. For example, shape 1 and damping 1 give (5π)² + 2.2²
        // ≈ 246.74 + 4.84 = 251.58.
        stiffness = (float) (
                Math.pow(shapeCoefficient * 2.5 * 2 * Math.PI, 2)
                        + damping * damping
        );
        return stiffness;
    }

    /**
     * Identity conversion for Rebound {@code stiffness}.
     *
     * @param stiffness Rebound stiffness
     * @return the same value
     */
    public static double stiffnessFromRebound(double stiffness) {
        return stiffness;
    }

    /**
     * Convert Rebound {@code stiffness} and {@code damping} to a damping ratio.
     *
     * @param stiffness Rebound stiffness
     * @param damping   Rebound damping
     * @return the corresponding damping ratio
     */
    public static double dampingRatioFromRebound(double stiffness, double damping) {
        // Formula: dampingRatio = damping / (2 * sqrt(stiffness))
        return damping / (Math.sqrt(stiffness) * 2.0);
    }
}
