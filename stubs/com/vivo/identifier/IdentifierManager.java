/*
 * Stand-in for the device maker's identifier service (com.vivo.identifier.IdentifierManager). The
 * stand-in device derives stable ids from the device's ANDROID_ID: the OAID is the device's, the
 * VAID adds the vendor, the AAID adds the app's package. Without an ANDROID_ID there is no id (null).
 */
package com.vivo.identifier;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class IdentifierManager {

    public static boolean isSupported(Context context) {
        return context != null;
    }

    public static String getOAID(Context context) {
        return derive(context, "oaid");
    }

    public static String getVAID(Context context) {
        return derive(context, "vaid:" + android.os.Build.MANUFACTURER);
    }

    public static String getAAID(Context context) {
        return derive(context, "aaid:" + context.getPackageName());
    }

    private static String derive(Context context, String kind) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null || androidId.isEmpty()) {
            return null;
        }
        return UUID.nameUUIDFromBytes((kind + "/" + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }
}
