package com.vivo.accessibility.lib.util;

import android.content.res.Configuration;
import android.content.res.Resources;

public class ProductUtils {

    /**
     * A tablet is a device whose smallest screen side is at least 600dp.
     */
    public static boolean isPad() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        return configuration.smallestScreenWidthDp >= 600;
    }
}
