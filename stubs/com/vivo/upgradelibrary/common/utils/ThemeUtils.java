/*
 * Stand-in for the device maker's app-update service SDK
 * (com.vivo.upgradelibrary.common.utils.ThemeUtils): the night-mode choice of the service's
 * dialogs is locked once the service has been initialised.
 */
package com.vivo.upgradelibrary.common.utils;

import com.vivo.upgradelibrary.UpgrageModleHelper;

public class ThemeUtils {

    public static boolean isNightModeSettingLocked() {
        return UpgrageModleHelper.getInstance().isInited();
    }
}
