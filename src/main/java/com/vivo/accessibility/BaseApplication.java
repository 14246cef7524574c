/*
 * Base Application that keeps two static handles: appContext, captured in attachBaseContext, and
 * application, which a subclass assigns. The version accessors return 0 and null unless
 * overridden.
 */
package com.vivo.accessibility;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {

    public static Context appContext;
    public static BaseApplication application;

    @Override
    public void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        // Stores the base context; it stays null until this runs.
        appContext = base;
    }

    public int getVersionCode() {
        return 0;
    }

    public String getVersionName() {
        return null;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static BaseApplication getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
