package com.vivo.accessibility.hear.util

/**
 * Result of an upgrade query, delivered to the settings row. byHandle is true when the query was
 * started with a configure (a check the user asked for).
 */
interface UpgradeInfoCallback {
    fun onUpgradeResponse(needUpdate: Boolean, latestVersion: Boolean, versionName: String, byHandle: Boolean)
}
