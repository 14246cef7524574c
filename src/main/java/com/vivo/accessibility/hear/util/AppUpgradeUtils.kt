/*
 * Wraps a singleton upgrade helper from an upgrade library behind one app-wide object. init
 * registers device identifiers and a background installer. The check, download and cancel calls
 * then forward to that helper. The query entry points first check isInited() and return silently
 * when it is false, so init must run before any check. Version queries go through doQueryProgress
 * with a callback object that wraps the caller's optional UpgradeInfoCallback. One shared default
 * callback is reused for configured queries and for download progress.
 */
package com.vivo.accessibility.hear.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

import com.vivo.accessibility.hear.HearApplicationStarter
import com.vivo.accessibility.lib.util.IdentifierUtil
import com.vivo.accessibility.lib.util.Logit
import com.vivo.upgradelibrary.UpgradeConfigure
import com.vivo.upgradelibrary.UpgrageModleHelper
import com.vivo.upgradelibrary.common.bean.Identifier
import com.vivo.upgradelibrary.upmode.appdialog.AppUpdateInfo

object AppUpgradeUtils {

    private const val TAG = "AppUpgradeUtils"
    private var lastCheckTime = 0L
    /**
     * One callback instance shared by configured queries, where it is the third argument of
     * doQueryProgress, and by doDownloadProgress.
     */
    private val defaultCallback = DefaultUpgradeCallback()

    /**
     * Returns early when the helper is already initialised, so repeated calls register the
     * identifier supplier and the installer only once.
     */
    fun init(application: Application) {
        if (isInited()) {
            return
        }
        UpgrageModleHelper.getInstance().initialize(
            application,
            object : Identifier() {
                override fun getAaid(): String {
                    return IdentifierUtil.getAaid()
                }

                override fun getVaid(): String {
                    return IdentifierUtil.getVaid()
                }

                override fun getOaid(): String {
                    return IdentifierUtil.getOaid()
                }

                override fun getGaidLimited(): Boolean = false
            })

        UpgrageModleHelper.getInstance().registerBackInstaller(BackInstaller())
    }

    /**
     * Does nothing before init. The caller's callback is wrapped in ConfigureUpgradeCallback
     * together with the configure object, so both may be null.
     */
    fun checkUpgradeWithConfigure(
        configure: UpgradeConfigure?,
        callback: UpgradeInfoCallback? = null
    ) {
        if (!isInited()) {
            return
        }
        UpgrageModleHelper.getInstance().doQueryProgress(
            configure, ConfigureUpgradeCallback(configure, callback), defaultCallback
        )
    }

    /**
     * Query with no configure object and no caller callback.
     */
    fun checkUpgrade() {
        checkUpgradeWithConfigure(null)
    }

    /**
     * Same query, but with a configure object built from a fixed flag value; the caller's callback
     * is passed through.
     */
    fun checkUpgradeByHandle(callback: UpgradeInfoCallback? = null) {
        val configure = UpgradeConfigure.getConfigure(67108864)
        checkUpgradeWithConfigure(configure, callback)
    }

    fun checkUpgradeInfo(callback: UpgradeInfoCallback) {
        if (!isInited()) {
            return
        }
        // Passes a null configure and a null default callback, so only SignResultRunnable, which
        // wraps the required callback, receives the result.
        UpgrageModleHelper.getInstance().doQueryProgress(
            null, SignResultRunnable(callback), null
        )
    }

    fun doDownloadProgress(updateInfo: AppUpdateInfo) {
        // Starts a download only when the update info reports that an update is needed; otherwise
        // the call is a no-op.
        if (updateInfo.needUpdate) {
            UpgrageModleHelper.getInstance().doDownloadProgress(updateInfo, defaultCallback)
        }
    }

    fun cancelUpgradeCheck() {
        UpgrageModleHelper.getInstance().doStopQuery()
    }

    fun isInited(): Boolean {
        return UpgrageModleHelper.getInstance().isInited
    }

    fun cancelUpgradeDownload() {
        UpgrageModleHelper.getInstance().tryStopDownload()
    }

    fun onMainActivityDestroy() {
        UpgrageModleHelper.getInstance().onMainActivityDestroy()
    }

    fun checkExitApplication(activity: Activity, intent: Intent?) {
        // Finishes the activity only when the intent carries a true "exit" extra; a null intent or
        // a missing extra leaves the activity running.
        if (intent?.getBooleanExtra("exit", false) == true) {
            activity.finish()
        }
    }

    /**
     * Returns the application's own version name. It returns an empty string when the application
     * is not yet available, when the lookup throws (the exception is logged), or when the name is
     * null.
     */
    fun getLocalVersionName(): String {
        var appVersionName: String? = null
        try {
            val application: Context? = HearApplicationStarter.getInstance().application
            if (application != null) {
                val packageInfo: PackageInfo? = application.packageManager
                    .getPackageInfo(
                        application.packageName,
                        PackageManager.GET_CONFIGURATIONS
                    )
                packageInfo?.let { appVersionName = packageInfo.versionName }
            }
        } catch (e: Exception) {
            Logit.e(TAG, "getAppVersionName throws exception, e: $e")
        }
        return appVersionName ?: ""
    }
}
