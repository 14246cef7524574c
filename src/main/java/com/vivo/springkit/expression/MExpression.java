/*
 * Fitted curves like the other expression subclass, but with a 101 dp unit, its own coefficients
 * and an extra power-function fit, each clamped to at least 1.
 */
package com.vivo.springkit.expression;

import android.content.Context;

public class MExpression extends PhysicalExpression {
    @Override
    public void setUnit(Context context) {
        unitSize = (int) (context.getApplicationContext().getResources().getDisplayMetrics().density * 101 + 0.5f);
    }

    @Override
    public double semiLogarithm() {
        // Math.log is the natural log, so at ratio 1 this yields 0.979, which is then clamped to
        // 1.
        return atLeastOne(0.307510108456858 * Math.log(ratio) + 0.978935185196181);

    }

    @Override
    public double quadraticPolynomial() {
        return atLeastOne(-0.0036237012987012 * Math.pow(ratio, 2) + (0.0706486796536787 * ratio + 0.930407142857145));
    }

    @Override
    public double cubicPolynomial() {
        return atLeastOne(-8.77946127949541E-05 * Math.pow(ratio, 3) + (-0.00230678210677688 * Math.pow(ratio, 2) + (0.0651000601250375 * ratio + 0.936201587301612)));

    }

    @Override
    public double recommend() {
        return fourParameterEquation();
    }

    @Override
    public double fourParameterEquation() {
        // The curve approaches 0.977 + 0.363 ≈ 1.339 as ratio grows large.
        return atLeastOne(0.362806442042792 / (1 + Math.pow(ratio / 4.02752184949714, -1.90512370231308)) + 0.976609336569808);
    }

    @Override
    public double powerFunction() {
        // At ratio 1 this is 0.9856, raised to 1 by atLeastOne.
        return atLeastOne(0.985618321016411 * Math.pow(ratio, 0.117675210620947));
    }
}
