/*
 * Estimates how long an exponentially decaying fling lasts and how far it travels, from v =
 * v0·e^(-kt) and its integral x = (v0/k)(1 − e^(-kt)). Callers set the parameters with setParams
 * first; it keeps the speed as a magnitude and a separate sign. The duration methods write the
 * shared duration field in seconds, which getEstimatedValue reads, so duration must be estimated
 * before value. The linear-friction variants treat speeds under 2000 with a stronger friction, or
 * else swap the 2000-to-threshold segment for a fixed tail. A zero speed or zero friction makes
 * every estimator log an error and return 0.
 */
package com.vivo.springkit.rebound.duration;

import com.vivo.springkit.utils.LogKit;

public class FlingEstimateUtils {
    /**
     * Decay rate k in e^(-kt), kept by the one-argument setParams.
     */
    private static final float DEFAULT_FRICTION = 2.2f;  //摩擦系数
    //X = (v0 / -摩擦系数) * ((e的-摩擦系数 * t次幂) – 1)
    public float threshold = Float.MIN_VALUE;
    public float startVelocity = Float.MIN_VALUE;
    public float friction = DEFAULT_FRICTION;
    public float duration;
    public float value;
    public float direction;
    private static final String TAG = "FlingEstimateUtils";

    /**
     * 根据 v = v0e^(-kt)
     *
     * @return 预估fling的duration 单位ms 返回0则假定为无效值
     * 预估公式 含义：直至当前Spring的瞬时速度(StartVelocity)衰减到阈值(Threshold)
     */
    public float getEstimatedDuration() {
        if (startVelocity == 0) {
            LogKit.e(TAG, "StartVelocity shouldn't be 0");
            return 0;
        }
        if (friction == 0) {
            LogKit.e(TAG, "Friction shouldn't be 0");
            return 0;
        }
        // t = |ln(threshold/v0)|/k in seconds; with threshold 25, v0 2500 and k 2.2, ln(0.01) =
        // −4.605 gives 2.093 s, returned as 2093 ms.
        duration = (float) Math.abs(Math.log(threshold / startVelocity) / friction);
        return duration * 1000;
    }

    /**
     * @return 预估fling的value，按上次预估的duration计算；返回0则假定为无效值
     */
    public float getEstimatedValue() {
        if (startVelocity == 0) {
            LogKit.e(TAG, "StartVelocity shouldn't be 0");
            return 0;
        }
        if (friction == 0) {
            LogKit.e(TAG, "Friction shouldn't be 0");
            return 0;
        }
        value = getX(duration);
        return value;
    }

    /**
     * @param duration 当前时间
     * @return 指定时间下的x
     */
    public float getX(float duration) {
        // Multiplying by direction restores the sign that setParams stripped from startVelocity;
        // with v0 2500, k 2.2 and t 2.093, e^(-4.605) ≈ 0.01 gives about 1125.
        return direction * (float) ((Math.exp(-friction * duration) - 1.0) * (startVelocity / -friction));
    }

    /**
     * @param duration 当前时间
     * @param friction 摩擦系数
     * @return 指定时间下的x
     */
    public float getX(float duration, float friction) {
        return direction * (float) ((Math.exp(-friction * duration) - 1.0) * (startVelocity / -friction));
    }

    public void setParams(float startVelocity) {
        // Uses a threshold of 25 and keeps the current friction.
        setParams(0, startVelocity, 25, friction);
    }

    public void setParams(float startVelocity, float friction) {
        setParams(0, startVelocity, 25, friction);
    }

    public void setParams(float startValue, float startVelocity, float threshold, float friction) {
        this.threshold = threshold;
        // Storing the magnitude keeps threshold/startVelocity positive for the logarithm; a zero
        // speed also makes direction 0.
        this.startVelocity = Math.abs(startVelocity);
        this.friction = friction;
        this.direction = Math.signum(startVelocity);
    }

    private static final double LINEAR_FRICTION_SPEED_HIGH = 2000.0;  //灵敏度切换点（线性摩擦力生效点）
    private static final float LINEAR_FRICTION = 3.2f; //低速段摩擦力

    /**
     * 与getEstimatedDuration的差异 低速情况区别对待
     * 低速且摩擦力低于LINEAR_FRICTION时使用低速段摩擦力，
     * 其他情况减去2000到阈值的时间后加上固定的补偿时间
     */
    public float getLinearFrictionEstimatedDuration() {
        if (startVelocity == 0) {
            LogKit.e(TAG, "StartVelocity shouldn't be 0");
            return 0;
        }
        if (friction == 0) {
            LogKit.e(TAG, "Friction shouldn't be 0");
            return 0;
        }
        // The low-speed branch is taken only when the configured friction is weaker than
        // LINEAR_FRICTION.
        if (startVelocity < LINEAR_FRICTION_SPEED_HIGH && LINEAR_FRICTION > friction) {
            duration = (float) Math.abs(Math.log(threshold / startVelocity) / LINEAR_FRICTION);
        } else {
            duration = (float) Math.abs(Math.log(threshold / startVelocity) / friction);
            // With v0 5000, k 2.2 and threshold 25: 2.408 s minus 1.992 s leaves 0.416 s, plus
            // 1.157 gives 1573 ms.
            duration -= Math.abs((float) (Math.log(threshold / LINEAR_FRICTION_SPEED_HIGH) / friction));  //2000到阈值的时间
            duration += 1.157F;
        }
        return duration * 1000f;
    }

    /**
     * 与getEstimatedValue<br>区别：
     * 1.低速情况区别对待，高速减去2000到阈值段的位移后加上固定的补偿位移<br>
     * 2.传入getX的Duration为getEstimatedDuration的返回值（单位ms）
     */
    public float getLinearFrictionEstimatedValue() {
        if (startVelocity == 0) {
            LogKit.e(TAG, "StartVelocity shouldn't be 0");
            return 0;
        }
        if (friction == 0) {
            LogKit.e(TAG, "Friction shouldn't be 0");
            return 0;
        }
        if (startVelocity < LINEAR_FRICTION_SPEED_HIGH && LINEAR_FRICTION > friction) {
            value = getX(getEstimatedDuration(), LINEAR_FRICTION);
        } else {
            value = getX(getEstimatedDuration());
            float tHighSpeed = Math.abs((float) (Math.log(threshold / LINEAR_FRICTION_SPEED_HIGH) / friction));
            // Removes the displacement of the 2000-to-threshold segment, keeping the fling's sign.
            value -= direction * (float) ((Math.exp(tHighSpeed * -friction) - 1.0) * (LINEAR_FRICTION_SPEED_HIGH / -friction));
            value += direction * 557.0F;
        }
        return value;
    }
}
