/*
 * Models a fling slowed by friction proportional to velocity, updating one MassState in place.
 * updateValueAndVelocity applies the closed-form solution of dv/dt = friction·v over an elapsed
 * time in milliseconds. It then zeroes the velocity once its magnitude falls below
 * restSpeedThreshold. Callers seed the value and velocity through the setters, call advance each
 * frame and read the getters.
 */
package com.vivo.springkit.google;

import com.vivo.springkit.rebound.SpringConfig;

public final class FlingForce implements Force {

    public final DynamicAnimation.MassState massState = new DynamicAnimation.MassState();
    public float friction = -4.2f;
    /**
     * Compared against speed in units per second and stored multiplied by 62.5; while it is 0, no
     * velocity counts as at rest.
     */
    public float restSpeedThreshold;

    @Override
    public float getAcceleration(float x, float velocity) {
        return friction * velocity;
    }

    @Override
    public boolean isAtEquilibrium(float value, float velocity) {
        return Math.abs(velocity) < restSpeedThreshold;
    }

    public void advance(long timeDiff) {
        final DynamicAnimation.MassState state = massState;
        // Feeding the stored state back in makes each call continue from where the last one ended.
        updateValueAndVelocity(state.mValue, state.mVelocity, timeDiff);
    }

    public DynamicAnimation.MassState updateValueAndVelocity(float value, float velocity, long timeDiff) {
        // friction: lost velocity coef per second
        final DynamicAnimation.MassState state = massState;
        // v(t) = v0·e^(friction·t); e.g. friction -4.2 over 1000 ms leaves e^-4.2 ≈ 1.5% of the
        // speed.
        state.mVelocity = (float) (velocity * Math.exp((timeDiff / 1000.0f) * friction));

        // Integral of the velocity, x0 + (v0/friction)(e^(friction·t) − 1); e.g. v0 = 1000 with
        // friction -4.2 approaches a total travel of about 238.
        state.mValue = (float) (value - (velocity / friction) + (velocity / friction)
                * Math.exp(friction * timeDiff / 1000.0f));
        if (isAtEquilibrium(state.mValue, state.mVelocity)) {
            state.mVelocity = 0.0f;
        }
        return state;
    }


    public float getCurrentValue() {
        return massState.mValue;
    }

    public float getVelocity() {
        return massState.mVelocity;
    }

    public void setCurrentValue(float currentPosition) {
        massState.mValue = currentPosition;
    }

    public void setVelocity(float velocity) {
        massState.mVelocity = velocity;
    }

    public void setSpringConfig(SpringConfig springConfig) {
        // Damping is used as a multiplier on the base friction of -4.2.
        setFrictionScalar((float) springConfig.damping);
    }

    public void setFriction(float friction) {
        this.friction = friction;
    }

    public float getFriction() {
        return friction;
    }

    public void setRestSpeedThreshold(float restSpeedThreshold) {
        this.restSpeedThreshold = restSpeedThreshold * 62.5f;
    }

    public void setFrictionScalar(float frictionScalar) {
        friction = frictionScalar * -4.2f;
    }

    public float getFrictionScalar() {
        return friction / -4.2f;
    }

    public boolean isAtEquilibrium() {
        return Math.abs(massState.mVelocity) < restSpeedThreshold;
    }

    public void setAtRest() {
        massState.mVelocity = 0;
    }
}
