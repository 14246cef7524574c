/*
 * Base for fitted curves that turn a distance into a factor: setUnit sets the pixel unit from
 * screen density, setUnitX converts a distance into ratio, and a subclass formula reads ratio.
 * Formulas a subclass does not override throw IllegalArgumentException.
 */
package com.vivo.springkit.expression;

import android.content.Context;

public abstract class PhysicalExpression {

    public double unitSize;

    public double ratio = 1;

    public abstract void setUnit(Context context);

    public static double atLeastOne(double x) {
        return x < 1 ? 1 : x;
    }

    public double semiLogarithm() {
        throw new IllegalArgumentException("Not implemented!");
    }

    public double powerFunction() {
        throw new IllegalArgumentException("Not implemented!");
    }

    public double quadraticPolynomial() {
        throw new IllegalArgumentException("Not implemented!");
    }

    public double cubicPolynomial() {
        throw new IllegalArgumentException("Not implemented!");

    }

    public double fourParameterEquation() {
        throw new IllegalArgumentException("Not implemented!");

    }

    public double recommend() {
        return fourParameterEquation();
    }

    public void setUnitX(double distance) {
        if (unitSize != 0) {
            // Distance in units plus one, so distance 0 gives 1; e.g. 158 px with a 79 px unit
            // gives 3.
            ratio = distance / unitSize + 1;
        } else {
            // Before setUnit runs, unitSize is 0, so the distance is used unscaled.
            ratio = distance + 1;
        }

    }

}
