package com.vivo.accessibility.hear.util;

import com.vivo.accessibility.BuildConfig;

public class FlavorUtil {

    /**
     * True only for the build flavour made for the maker's own phones; the store flavour gets false.
     */
    public static boolean isFlavorVivo() {
        return "vivo".equals(BuildConfig.FLAVOR);
    }
}
