/*
 * Reports the ROM version used to pick widget styles; both methods return the fixed default, and
 * the context argument is not read.
 */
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

    private VRomVersionUtils() {
    }

    public static float getCurrentRomVersion() {
        return DEFAULT_ROM_VERSION;
    }

    public static float getMergedRomVersion(Context context) {
        return getCurrentRomVersion();
    }
}
