package com.vivo.springkit.utils;

/**
 * 区间换算
 */
public final class SpringUtil {
    private SpringUtil() {
    }

    /**
     * 把 value 从 [fromLow, fromHigh] 线性映射到 [toLow, toHigh]
     */
    public static double mapValueFromRangeToRange(double value, double fromLow, double fromHigh, double toLow, double toHigh) {
        double fromRangeSize = fromHigh - fromLow;
        double toRangeSize = toHigh - toLow;
        double valueScale = (value - fromLow) / fromRangeSize;
        return toLow + (valueScale * toRangeSize);
    }

    /**
     * 把 [from, to] 区间上的速度换算为 [0, 1] 区间上的速度
     */
    public static double mapVelocityFromRangeToRange(float velocity, float from, float to) {
        return velocity / (to - from);
    }
}
