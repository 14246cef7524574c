/*
 * True only when the night bits of uiMode equal UI_MODE_NIGHT_YES; undefined and no both give
 * false.
 */
package com.torviria.core.utils;

import android.content.Context;
import android.content.res.Configuration;

public final class VNightModeUtils {
    private VNightModeUtils() {
    }

    public static boolean isNightMode(Context context) {
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }
}
