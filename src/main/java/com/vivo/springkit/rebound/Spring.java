package com.vivo.springkit.rebound;

/**
 * 阻尼弹簧：由调用方按帧调用 advance 推进，加速度 = 张力 × 位移 − 摩擦力 × 速度
 */
public class Spring {
    /** 单次推进的最长时间（秒），避免掉帧后一步跳得过远 */
    private static final double MAX_DELTA_TIME_SEC = 0.064;
    /** 积分步长（秒） */
    private static final double SOLVER_TIMESTEP_SEC = 0.001;

    private SpringConfig springConfig;
    private double currentValue;
    private double endValue;
    private double velocity;
    private double restSpeedThreshold = 0.005;
    private double restDisplacementThreshold = 0.005;

    public void setSpringConfig(SpringConfig springConfig) {
        this.springConfig = springConfig;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setEndValue(double endValue) {
        this.endValue = endValue;
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
    }

    public double getVelocity() {
        return velocity;
    }

    public boolean isAtRest() {
        return Math.abs(velocity) <= restSpeedThreshold
                && (Math.abs(endValue - currentValue) <= restDisplacementThreshold || springConfig == null || springConfig.tension == 0);
    }

    /**
     * 停在终点
     */
    public void setAtRest() {
        currentValue = endValue;
        velocity = 0;
    }

    public void advance(double realDeltaTime) {
        if (springConfig == null || isAtRest()) {
            return;
        }
        double time = Math.min(realDeltaTime, MAX_DELTA_TIME_SEC);
        while (time > 0) {
            double step = Math.min(SOLVER_TIMESTEP_SEC, time);
            double acceleration = springConfig.tension * (endValue - currentValue) - springConfig.friction * velocity;
            velocity += acceleration * step;
            currentValue += velocity * step;
            time -= step;
        }
        if (isAtRest()) {
            setAtRest();
        }
    }
}
