/*
 * Tells whether the device brand is vivo or iqoo, computing the answer once and caching it in a
 * static field where null means not yet computed.
 */
package com.vivo.accessibility.lib.util;

import android.os.Build;

import java.util.Locale;

/**
 * Vivo手机判断工具
 */
public class VivoUtil {

    public static Boolean cachedVivoResult;

    public static boolean isVivoPhone() {

        if (null != cachedVivoResult) {
            Logit.d("VivoUtil", "isVivoPhone: " + cachedVivoResult);
            return cachedVivoResult;
        }

        // Locale.ENGLISH keeps the lowercasing independent of the device locale, so the comparison
        // with the lowercase literals holds on every device.
        String manufacturer = Build.BRAND.toLowerCase(Locale.ENGLISH);
        cachedVivoResult = "vivo".equals(manufacturer) || "iqoo".equals(manufacturer);
        Logit.d("VivoUtil", "isVivoPhone: " + cachedVivoResult);
        return cachedVivoResult;
    }
}
