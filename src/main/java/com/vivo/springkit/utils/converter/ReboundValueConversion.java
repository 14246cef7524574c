package com.vivo.springkit.utils.converter;

/**
 * 刚度/阻尼比（加速度 = −刚度 × 位移 − 2 × 阻尼比 × √刚度 × 速度）换算为
 * Spring 所用的张力/摩擦力（加速度 = 张力 × 位移 − 摩擦力 × 速度），质量为 1
 */
public final class ReboundValueConversion {
    private ReboundValueConversion() {
    }

    public static double tensionFromStiffness(double stiffness) {
        return stiffness;
    }

    public static double frictionFromDampingRatio(double dampingRatio, double stiffness) {
        return 2 * dampingRatio * Math.sqrt(stiffness);
    }
}
