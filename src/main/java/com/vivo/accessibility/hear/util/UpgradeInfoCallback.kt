package com.vivo.accessibility.hear.util

interface UpgradeInfoCallback {
    /**
     * 升级查询结果：是否需要升级、当前是否已是最新版本、版本名（需要升级时为新版本，否则为当前版本）、是否为手动检查
     */
    fun onUpgradeResponse(needUpdate: Boolean, latestVersion: Boolean, versionName: String, byHandle: Boolean)
}
