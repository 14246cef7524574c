/*
 * Stand-in for the device maker's analytics SDK (com.vivo.vcode.TrackerConfig): starts the
 * stand-in Tracker for the running application; the Tracker keeps no event before that.
 */
package com.vivo.vcode;

import android.app.ActivityThread;
import android.app.Application;
import android.util.Log;

import com.vivo.vcode.bean.ModuleInfo;

public class TrackerConfig {

    private static final String TAG = "TrackerConfig";
    private static volatile Application sStartedFor;

    public static void setIdentifier(String moduleId, int idType) {
        Log.i(TAG, "identifier of " + moduleId + ": type " + idType);
    }

    public static void init(Application application, boolean debug) {
        sStartedFor = application;
        Log.i(TAG, "init " + application.getPackageName());
    }

    public static void initByComponent(Application application, boolean debug, ModuleInfo moduleInfo) {
        sStartedFor = application;
        Log.i(TAG, "init component " + moduleInfo);
    }

    /** True once started for the application now running. */
    static boolean isInited() {
        return sStartedFor != null && sStartedFor == ActivityThread.currentApplication();
    }
}
