package com.vivo.accessibility.hear.util

import com.vivo.accessibility.lib.util.Logit
import com.vivo.upgradelibrary.UpgrageModleHelper

/**
 * The default exit callback of the update service: the app is not closed for an update, the
 * request is only logged.
 */
class DefaultUpgradeCallback : UpgrageModleHelper.OnExitApplicationCallback {

    override fun onExitApplication() {
        Logit.i("DefaultUpgradeCallback", "onExitApplication")
    }
}
