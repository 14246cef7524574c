/*
 * Damped spring that moves currentValue toward endValue. Each advance call integrates in 1 ms
 * steps, notifies listeners, and snaps to rest once speed and distance fall under their
 * thresholds. A spring created by a BaseSpringSystem rejoins that system whenever its value,
 * target or velocity is set. A spring made with the public constructor moves only when its owner
 * calls advance. springConfig must be set before advance moves anything.
 */
package com.vivo.springkit.rebound;

import android.content.Context;

import java.util.concurrent.CopyOnWriteArraySet;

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
    /** 由弹簧系统创建时为该系统，单独创建时为 null（由调用方推进） */
    private final BaseSpringSystem springSystem;
    private final CopyOnWriteArraySet<SpringListener> listeners = new CopyOnWriteArraySet<>();
    /** 静止时是否把当前值对齐到终点 */
    private boolean preciseEnd = true;
    private boolean isSplineY;
    private boolean enableSmoothSpringBack;
    private Context context;

    public Spring() {
        this(null);
    }

    Spring(BaseSpringSystem springSystem) {
        this.springSystem = springSystem;
    }

    public void setSpringConfig(SpringConfig springConfig) {
        this.springConfig = springConfig;
    }

    public void setCurrentValue(double currentValue) {
        this.currentValue = currentValue;
        // Setting the value puts the spring back into the system's active set, so a resting spring
        // moves again on the next frame.
        activate();
    }

    public double getCurrentValue() {
        return currentValue;
    }

    public void setEndValue(double endValue) {
        this.endValue = endValue;
        activate();
        for (SpringListener listener : listeners) {
            listener.onSpringEndStateChange(this);
        }
    }

    public void setVelocity(double velocity) {
        this.velocity = velocity;
        activate();
    }

    public double getCurrentVelocity() {
        return velocity;
    }

    public double getVelocity() {
        return velocity;
    }

    public boolean isAtRest() {
        // With no config or zero tension nothing pulls toward the end, so low speed alone counts
        // as rest.
        return Math.abs(velocity) <= restSpeedThreshold
                && (Math.abs(endValue - currentValue) <= restDisplacementThreshold || springConfig == null || springConfig.tension == 0);
    }

    /**
     * 停在终点
     */
    public void setAtRest() {
        if (preciseEnd) {
            // With preciseEnd off, the value stays where the spring stopped, and
            // isExistEndPositionError then reports that gap.
            currentValue = endValue;
        }
        velocity = 0;
    }

    /**
     * 已静止但当前值没有落在终点上（未要求对齐终点时）
     */
    public boolean isExistEndPositionError() {
        return isAtRest() && currentValue != endValue;
    }

    public void setPreciseEnd(boolean preciseEnd) {
        this.preciseEnd = preciseEnd;
    }

    public void setRestSpeedThreshold(double restSpeedThreshold) {
        this.restSpeedThreshold = restSpeedThreshold;
    }

    public void setRestDisplacementThreshold(double restDisplacementThreshold) {
        this.restDisplacementThreshold = restDisplacementThreshold;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setIsSplineY(boolean isSplineY) {
        this.isSplineY = isSplineY;
    }

    public void setEnableSmoothSpringBack(boolean enableSmoothSpringBack) {
        this.enableSmoothSpringBack = enableSmoothSpringBack;
    }

    public boolean isEnableSmoothSpringBack() {
        return enableSmoothSpringBack;
    }

    public void addListener(SpringListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /**
     * 移除监听并退出所属弹簧系统
     */
    public void destroy() {
        listeners.clear();
        // The spring stays usable afterward, and any later setter registers it with the system
        // again.
        if (springSystem != null) {
            springSystem.deregisterSpring(this);
        }
    }

    private void activate() {
        if (springSystem != null) {
            springSystem.activateSpring(this);
        }
    }

    void notifyActivate() {
        for (SpringListener listener : listeners) {
            listener.onSpringActivate(this);
        }
    }

    public void advance(double realDeltaTime) {
        if (springConfig == null || isAtRest()) {
            return;
        }
        // Capping the step at 64 ms bounds the work per call. Time beyond the cap is dropped, so
        // after a long frame the spring lags behind wall time instead of jumping.
        double time = Math.min(realDeltaTime, MAX_DELTA_TIME_SEC);
        while (time > 0) {
            double step = Math.min(SOLVER_TIMESTEP_SEC, time);
            // Semi-implicit Euler: the velocity is updated first, and the new velocity moves the
            // value. For example, with tension 100, friction 17 and the spring at rest 10 from the
            // end, one 1 ms step gives velocity 1.0 and moves the value by 0.001.
            double acceleration = springConfig.tension * (endValue - currentValue) - springConfig.friction * velocity;
            velocity += acceleration * step;
            currentValue += velocity * step;
            time -= step;
        }
        // Listeners see each call's new value before any snap to rest.
        for (SpringListener listener : listeners) {
            listener.onSpringUpdate(this);
        }
        // setAtRest zeroes the velocity, so on later calls isAtRest holds and advance returns
        // early until a setter changes the state.
        if (isAtRest()) {
            setAtRest();
            for (SpringListener listener : listeners) {
                listener.onSpringAtRest(this);
            }
        }
    }
}
