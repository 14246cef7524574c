package com.vivo.accessibility.lib.util;

import com.vivo.accessibility.asr.utils.SystemPropertiesUtil;

public class GetSystemProperites {

    /**
     * Reads a system property, or returns the default when it cannot be read.
     */
    public static String getProperty(String key, String defaultValue) {
        return SystemPropertiesUtil.getSystemProperty(key, defaultValue);
    }
}
