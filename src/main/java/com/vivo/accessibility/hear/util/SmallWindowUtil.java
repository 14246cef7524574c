/*
 * Asks the system multi-window service to show this package's VoiceMsgActivity in a small window.
 * It does this by starting that service with the source package, the target component and mirror
 * type 0 in the extras.
 */
package com.vivo.accessibility.hear.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vivo.accessibility.lib.util.Logit;

public class SmallWindowUtil {
    public static void startSmallWindow(Context context) {
        ComponentName component = new ComponentName(
                "com.vivo.accessibility", "com.vivo.accessibility.hear.activity.VoiceMsgActivity");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("source_package_name", "com.vivo.accessibility");
        bundle.putParcelable("component_name", component);
        bundle.putInt("mirror_type", 0);
        intent.putExtras(bundle);
        intent.setAction("com.vivo.smartmultiwindow.manager_smartmultiwindow_state");
        intent.setPackage("com.vivo.smartmultiwindow");
        // Any exception from starting the service is logged and swallowed, so the caller carries
        // on without a small window.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Logit.e("SmallWindowUtil", "Start SmartMultiWindow Service error :" + e.getMessage());
        }
    }
}
