/*
 * Application entry point. On creation it sets an RxJava property, publishes itself as the static
 * application, runs HearApplicationStarter, and registers lifecycle callbacks that count started
 * activities. Last, it loads a helper class by reflection and calls its initSuperSdk with this
 * application. Failures in the property and reflection steps are logged and swallowed, so startup
 * continues.
 */
package com.vivo.accessibility;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import app.util.StringUtil;

import com.vivo.accessibility.hear.HearApplicationStarter;
import com.vivo.accessibility.lib.util.Logit;

public class AccessibilityApplication extends BaseApplication {

    private static final String TAG = "AccessibilityApplication";

    public Object reflexUtilInstance;
    public Class reflexUtilClass;

    /**
     * Started activities minus stopped ones; 0 means no activity is between onStart and onStop.
     */
    public int activityCount = 0;

    /**
     * Runs only while either field is null. It loads the class by name, builds an instance with
     * the public no-argument constructor, calls getInstance on that instance and stores the
     * result. Any failure is logged and may leave the fields null.
     */
    public final void initReflexInstance() {
        if(reflexUtilClass == null || reflexUtilInstance == null) {
            try {
                reflexUtilClass = Class.forName("com.vivo.accessibility.call.util.ReflexUtil");
                Constructor constructor = reflexUtilClass.getConstructor();
                Object obj = constructor.newInstance();
                Method getInstance = reflexUtilClass.getDeclaredMethod("getInstance");
                reflexUtilInstance = getInstance.invoke(obj);
            } catch (Exception e) {
                Logit.e(TAG, "initReflexInstance error is ", e);
            }
        }
    }

    public static Context getAppContext() {
        return BaseApplication.getAppContext();
    }
    public int getmFinalActivity() {

        return activityCount;
    }

    public Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

            if (activityCount == 0) {
                //当所有Activity处于onStop状态下，如果有activity执行onStart，则表示应用回到前台
                long time = System.currentTimeMillis();
            }
            activityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

            activityCount--;
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        try{
            // RxJava 2 reads this property when its scheduler pool initialises, so it is set near
            // the top of onCreate.
            System.setProperty("rx2.purge-period-seconds","3600");
        }catch (Exception e){
            Logit.i(TAG, StringUtil.newBuilder("").append(e.getLocalizedMessage()).toString(), e);
        }

        // Set before the starter runs, so BaseApplication.getApplication() returns this from then
        // on.
        AccessibilityApplication.application = this;
        HearApplicationStarter.Companion.getInstance().onCreate(AccessibilityApplication.this);

        this.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        Logit.i(TAG, "onCreate end");
        try {
            // If initReflexInstance left the class or the instance null, the lookup or invoke
            // below throws, and the catch only logs it.
            initReflexInstance();
            Method initSuperSdk = reflexUtilClass.getDeclaredMethod("initSuperSdk", Application.class);
            initSuperSdk.invoke(reflexUtilInstance, AccessibilityApplication.this);
        } catch (Exception e) {
            Logit.e(TAG, "initSuperSdk error is ", e);
        }
    }

    @Override
    public int getVersionCode() {
        return BuildConfig.VERSION_CODE;
    }

    @Override
    public String getVersionName() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void onTrimMemory(final int level) {
        super.onTrimMemory(level);
    }
}
