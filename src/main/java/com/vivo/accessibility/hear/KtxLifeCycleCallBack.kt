/*
 * Lifecycle callbacks that push each created activity into KtxActivityManger and remove it on
 * destroy, ignoring every other lifecycle event. They only take effect once registered with an
 * Application.
 */
package com.vivo.accessibility.hear

import android.app.Activity
import android.app.Application
import android.os.Bundle

class KtxLifeCycleCallBack : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        KtxActivityManger.pushActivity(activity)
    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        KtxActivityManger.popActivity(activity)
    }

}
