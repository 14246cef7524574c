package com.vivo.springkit.rebound;

/**
 * 弹簧参数：张力与摩擦力
 */
public class SpringConfig {
    public double tension;
    public double friction;

    public SpringConfig(double tension, double friction) {
        this.tension = tension;
        this.friction = friction;
    }
}
