/*
 * Holds a spring's tension and friction, which Spring reads directly. The factory derives both
 * from a damping ratio and a stiffness and keeps those inputs alongside.
 */
package com.vivo.springkit.rebound;

import com.vivo.springkit.utils.converter.ReboundValueConversion;

/**
 * 弹簧参数：张力与摩擦力
 */
public class SpringConfig {
    public double tension;
    public double friction;
    /** 以阻尼比与刚度给出的参数（flag 非 0 时以这一对为准） */
    public double damping;
    public double stiffness;
    /** 0：张力/摩擦力；1：阻尼比/刚度 */
    public int flag;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }

    public static SpringConfig fromGoogleDampingRatioAndStiffness(float dampingRatio, float stiffness) {
        SpringConfig config = new SpringConfig(ReboundValueConversion.tensionFromStiffness(stiffness),
                ReboundValueConversion.frictionFromDampingRatio(dampingRatio, stiffness));
        config.damping = dampingRatio;
        config.stiffness = stiffness;
        // flag 1 records that this config came from a damping ratio and stiffness; tension and
        // friction are already converted.
        config.flag = 1;
        return config;
    }
}
