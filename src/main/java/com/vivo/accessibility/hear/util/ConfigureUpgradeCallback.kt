package com.vivo.accessibility.hear.util

import com.vivo.upgradelibrary.UpgradeConfigure
import com.vivo.upgradelibrary.UpgrageModleHelper
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo

/**
 * Hands the update service's answer to the callback. A check made with a configure is one the
 * user asked for (byHandle).
 */
open class ConfigureUpgradeCallback(
    private val configure: UpgradeConfigure?,
    private val callback: UpgradeInfoCallback?
) : UpgrageModleHelper.OnUpgradeQueryListener {

    override fun onUpgradeQueryResult(appUpdateInfo: AppUpdateInfo?) {
        val info = appUpdateInfo ?: return
        callback?.onUpgradeResponse(info.needUpdate, !info.needUpdate, info.vername ?: "", configure != null)
    }
}
