package com.vivo.accessibility.hear.util

import com.vivo.accessibility.lib.util.Logit
import com.vivo.upgradelibrary.UpgrageModleHelper

/**
 * Background installer of the update service. The app holds no install permission, so it installs
 * nothing itself and leaves the package to the system installer.
 */
class BackInstaller : UpgrageModleHelper.BackInstallListener {

    override fun installPackage(apkPath: String?): Boolean {
        Logit.i("BackInstaller", "installPackage: $apkPath left to the system installer")
        return false
    }
}
