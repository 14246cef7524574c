/*
 * Stand-in for the device maker's analytics SDK (com.vivo.vcode.TrackerConfig): starts the
 * stand-in Tracker, which keeps no event before one of the init calls.
 */
package com.vivo.vcode;

import android.app.Application;
import android.util.Log;

import com.vivo.vcode.bean.ModuleInfo;

public class TrackerConfig {

    private static final String TAG = "TrackerConfig";
    private static volatile boolean sInited;

    public static void setIdentifier(String moduleId, int idType) {
        Log.i(TAG, "identifier of " + moduleId + ": type " + idType);
    }

    public static void init(Application application, boolean debug) {
        sInited = true;
        Log.i(TAG, "init " + (application == null ? null : application.getPackageName()));
    }

    public static void initByComponent(Application application, boolean debug, ModuleInfo moduleInfo) {
        sInited = true;
        Log.i(TAG, "init component " + moduleInfo);
    }

    static boolean isInited() {
        return sInited;
    }
}
