/*
 * A singleton, created on first use, reads the property by reflection through the hidden
 * android.os.SystemProperties.get, passing "no" as the default.
 */
package com.vivo.speechsdk.base.utils;

/**
 * Tells whether the device's verbose logging switch ("persist.sys.log.ctrl" = "yes") is on.
 */
public class BbklogReceiver {

    private static class Holder {
        static final BbklogReceiver INSTANCE = new BbklogReceiver();
    }

    public static BbklogReceiver getInstance() {
        return Holder.INSTANCE;
    }

    public boolean isBbklogOn() {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object v = c.getMethod("get", String.class, String.class).invoke(null, "persist.sys.log.ctrl", "no");
            return "yes".equals(v);
        } catch (Exception e) {
            return false;
        }
    }
}
