/*
 * Holds one process-wide starter that keeps the Application it is given in onCreate for later
 * reads. onCreate also initializes the upgrade utilities and vocabulary tracking, registers a
 * connectivity-change receiver, and queues an IoThreadTask on the IO thread.
 */
package com.vivo.accessibility.hear

import android.app.Application
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.vivo.accessibility.hear.networkstate.NetworkStateReceiver
import com.vivo.accessibility.hear.util.AppUpgradeUtils
import com.vivo.accessibility.hear.util.tracker.VocabularyTracker
import com.vivo.accessibility.lib.util.ThreadManager

class HearApplicationStarter private constructor() {
    companion object {
        @JvmStatic
        fun getInstance(): HearApplicationStarter = Wrapper.instance
    }

    /**
     * Holder object whose instance is created on first access, so getInstance returns the same
     * starter every time.
     */
    object Wrapper {
        val instance = HearApplicationStarter()
    }

    var application: Application? = null
        private set

    /**
     * Must run before anything reads application, which stays null until then.
     */
    fun onCreate(application: Application) {
        this.application = application
        AppUpgradeUtils.init(application)
        val networkStateReceiver = NetworkStateReceiver()
        this.application?.registerReceiver(
            networkStateReceiver,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
        VocabularyTracker.initConst(application)
        ThreadManager.getInstance().executeOnIoThread(IoThreadTask())
    }


}
