/*
 * Answers whether the device has an active, available network, using the application context's
 * ConnectivityManager.
 */
package com.vivo.accessibility.hear.networkstate

import android.content.Context
import android.net.ConnectivityManager

object NetworkStateUtil {
    /**
     * 判断网络是否可用
     * @param context context
     * @return 是否可用
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val connectivity =
            context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE)
        if (connectivity is ConnectivityManager) {
            val networkInfo = connectivity.activeNetworkInfo
            // Returns false when the service is not a ConnectivityManager, when no network is
            // active, or when the active one reports itself unavailable.
            return if (networkInfo == null || !networkInfo.isAvailable) {
                false
            } else true
        }
        return false
    }
}
