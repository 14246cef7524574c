/*
 * Stand-in for the device maker's web-view engine (com.vivo.ic.multiwebview.multi.WebChecker): the
 * engine chooser. The stand-in has one engine (the platform's), so the switch is only logged.
 */
package com.vivo.ic.multiwebview.multi;

import android.content.Context;
import android.util.Log;

public class WebChecker {

    public static void setSingularityEnable(Context context, boolean enable) {
        Log.i("WebChecker", "singularity " + enable + " for " + context.getPackageName());
    }
}
