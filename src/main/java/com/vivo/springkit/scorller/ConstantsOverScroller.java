/*
 * Holds fixed default tuning values for the scroller springs and fling friction, plus integer mode
 * selectors; the class has no state or behaviour. SpringScroller uses the relay ratio as the mass
 * for its SpringOperator, and the BOUND and CUBIC values to choose the axis it animates.
 */
package com.vivo.springkit.scorller;

/**
 * 使用vivoscroller预设的默认曲线时的默认配置
 **/
public class ConstantsOverScroller {

    public static final int DEFAULT_MAX_OVER = 1000;

    public static final float DEFAULT_SPRING_REST_DISPLACEMENT = 0.5f;
    public static final float DEFAULT_SPRING_REST_SPEED = 10f;

    public static final float DEFAULT_FLING_FRICTION = 2.0f;
    public static final double DEFAULT_FLING_LINEAR_FRICTION_START_VEL = 2000;
    public static final double DEFAULT_FLING_LINEAR_FRICTION_K = -0.0006;


    //Spring configuration for cubic mode
    public static final float DEFAULT_SPRING_CUBICCONFIG_TENSION = 176;
    public static final float DEFAULT_SPRING_CUBICCONFIG_FRICTION = 26;

    public static final float DEFAULT_SPRING_CUBICRELAYCONFIG1_TENSION = 600;
    public static final float DEFAULT_SPRING_CUBICRELAYCONFIG1_FRICTION = 56;

    public static final float DEFAULT_SPRING_CUBICRELAYCONFIG2_TENSION = 196;
    public static final float DEFAULT_SPRING_CUBICRELAYCONFIG2_FRICTION = 28;

    /**
     * SpringScroller passes this as the mass to SpringOperator with period 0.35, giving a damping
     * coefficient of 4π·0.9/0.35 ≈ 32.3 per second.
     */
    public static final float DEFAULT_SPRING_RELAY_RATIO1 = 0.9f;
    public static final float DEFAULT_SPRING_RELAY_RATIO1S = 0.7f;

    //Spring configuration for bound mode
    public static final float DEFAULT_SPRING_BOUND_TENSION = 120;
    public static final float DEFAULT_SPRING_BOUND_FRICTION = 26;

    public static final float DEFAULT_SPRING_BOUNDEND1_TENSION = 260;
    public static final float DEFAULT_SPRING_BOUNDEND1_FRICTION = 45;

    public static final float DEFAULT_SPRING_SCROLLINGCONFIG_TENSION = 15.5f;
    public static final float DEFAULT_SPRING_SCROLLINGCONFIG_FRICTION = 8;

    public static final int SPRING_MODE_WATER = 0;
    /**
     * SpringScroller picks BOUND when the Y distance exceeds the X distance, and then integrates
     * Y. Otherwise it picks CUBIC and integrates X, so a tie goes to CUBIC.
     */
    public static final int SPRING_MODE_CUBIC = 1;
    public static final int SPRING_MODE_BOUND = 2;
}
