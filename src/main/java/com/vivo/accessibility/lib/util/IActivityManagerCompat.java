/*
 * Reaches hidden activity-manager APIs by reflection: registering and unregistering an
 * IProcessObserver on a caller-supplied manager object, and finding the top activity on a display.
 * Each call catches every exception, logs it and returns normally, so failures show only as a null
 * result or a missing registration.
 */
package com.vivo.accessibility.lib.util;

import android.app.IProcessObserver;
import android.content.ComponentName;

import java.lang.reflect.Method;

/**
 * Reflection access to IActivityManager
 */

public class IActivityManagerCompat {

    public static final Class<?> activityManagerClass;

    static {
        Class<?> activityManager = null;
        try {
            activityManager = Class.forName("android.app.IActivityManager");
        } catch (ClassNotFoundException ignore) {
        }

        activityManagerClass = activityManager;
    }

    /**
     * The method is looked up on the interface class loaded at class initialisation; if that class
     * was absent, the lookup throws inside the try and nothing is registered.
     */
    public static void registerProcessObserver(Object iam, IProcessObserver processObserver) {
        try {
            Method registerProcessObserver = activityManagerClass.getMethod("registerProcessObserver", new Class[] { IProcessObserver.class });
            registerProcessObserver.invoke(iam, processObserver);
        } catch (Exception e) {
            Logit.e("VA11Y-", "IActivityManagerCompat#registerProcessObserver", e);
        }
    }

    public static void unregisterProcessObserver(Object iam, IProcessObserver processObserver) {
        try {
            Method registerObserver = activityManagerClass.getMethod("unregisterProcessObserver", IProcessObserver.class);
            registerObserver.invoke(iam, processObserver);
        } catch (Exception e) {
            Logit.e("VA11Y-", "IActivityManagerCompat#unregisterProcessObserver", e);
        }
    }

    public static ComponentName getActivityByDisplay(int displayId) {
        ComponentName topActivity = null;

        // On Android S and later the answer comes from VivoCastManagerProxy; earlier releases use
        // the reflective path below, which returns null when getDefault yields null.
        if (BuildVersionUtils.isSorLater()){
            topActivity = VivoCastManagerProxy.getInstance().getForegroundAppForDisplay(displayId);
        } else {
            try {
                // 通过反射调用隐藏接口
                Class serviceManager = Class.forName("android.app.ActivityManagerNative");
                Method getService = serviceManager.getMethod("getDefault");
                // Method.invoke accepts a null argument array for a method taking no arguments.
                Object iam = getService.invoke(null,null);
                if(iam != null){
                    // getTopActivityForDisplay is resolved on the returned object's runtime class
                    // rather than on a loaded interface.
                    Method method = iam.getClass().getMethod("getTopActivityForDisplay", new Class[] { int.class });
                    topActivity = (ComponentName) method.invoke(iam,displayId);
                }
            } catch (Exception e){
                Logit.e("IActivityManagerCompat", "", e);
            }
        }
        return topActivity;
    }
}
