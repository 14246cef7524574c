/*
 * Advances a damped spring's velocity by one explicit Euler step. Omega squared and the damping
 * rate are fixed from mass and period at construction.
 */
package com.vivo.springkit.scorller;

/**
 * Spring Force 计算工具类
 */
public class SpringOperator {

    public final double omegaSquared;
    public final double dampingCoefficient;

    public SpringOperator(float mass, float period) {
        double omega = 2 * Math.PI / period;
        this.omegaSquared = Math.pow(omega, 2);
        this.dampingCoefficient = 4 * Math.PI * mass / period;
    }

    public double updateVelocity(double velocity, float dt, double end, double currentPos) {
        double displacementFromEquilibrium = currentPos - end;
        final double springAcceleration = -omegaSquared * displacementFromEquilibrium;
        final double deltaVelocity = (float) (springAcceleration * dt);
        // With mass 0.9 and period 0.35, a 0.016 s step scales the velocity by about 1 −
        // 32.3·0.016 ≈ 0.48 before the spring pull is added.
        final double dampingScale = (1 - dampingCoefficient * dt);
        velocity = velocity * dampingScale + deltaVelocity;

        return velocity;
    }

}
