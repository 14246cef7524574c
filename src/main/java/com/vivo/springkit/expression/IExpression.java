/*
 * Fitted curves that map ratio to a factor of at least 1, using a 79 dp unit; the four-parameter
 * logistic fit is the recommended one.
 */
package com.vivo.springkit.expression;

import android.content.Context;

public class IExpression extends PhysicalExpression {

    @Override
    public void setUnit(Context context) {
        // Rounds 79 dp to whole pixels; e.g. density 3 gives 237.5, truncated to 237.
        unitSize = (int) (context.getApplicationContext().getResources().getDisplayMetrics().density * 79 + 0.5f);
    }

    @Override
    public double semiLogarithm() {
        return atLeastOne(0.535027098043962 * Math.log(ratio) + 1.01531633832394);

    }

    @Override
    public double quadraticPolynomial() {
        return atLeastOne(-0.0314499999999986 * Math.pow(ratio, 2) + (0.276149999999992 * ratio + 0.75530000000001));

    }

    @Override
    public double cubicPolynomial() {
        // The cubic coefficient is nearly zero, so this tracks the quadratic fit closely.
        return atLeastOne(-1.94289029309439E-15 * Math.pow(ratio, 3) + (-0.0314499999999811 * Math.pow(ratio, 2) + (0.276149999999946 * ratio + 0.755300000000043)));

    }

    @Override
    public double recommend() {
        return fourParameterEquation();
    }

    @Override
    public double fourParameterEquation() {
        // At ratio 1.9459… the power term equals 1, giving 0.390/2 + 0.976 ≈ 1.171.
        return atLeastOne(0.39024562391142703 / (1 + Math.pow(ratio / 1.94595039874149, -3.976831008054)) + 0.975970852101283);
    }

}
