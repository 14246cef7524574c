package com.torviria.core.utils;

import android.content.Context;

/**
 * 系统（ROM）版本，控件按版本选择样式
 */
public final class VRomVersionUtils {
    /**
     * 没有厂商系统版本可读时使用的版本：最新的样式
     */
    private static final float DEFAULT_ROM_VERSION = 14.0f;
    private static float mergedRomVersion = -1f;

    private VRomVersionUtils() {
    }

    public static float getCurrentRomVersion() {
        return DEFAULT_ROM_VERSION;
    }

    /**
     * 应用设置过的版本优先，否则为当前系统版本
     */
    public static float getMergedRomVersion(Context context) {
        return mergedRomVersion > 0 ? mergedRomVersion : getCurrentRomVersion();
    }

    public static void setMergedRomVersion(float version) {
        mergedRomVersion = version;
    }
}
