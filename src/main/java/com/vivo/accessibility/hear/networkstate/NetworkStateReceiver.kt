/*
 * Turns connectivity-change broadcasts into updates on NetworkStateManager's event live data. The
 * first matching broadcast this receiver instance gets is skipped, and only the flag is cleared.
 * Each later one asks NetworkStateUtil whether a network is available. A new NetState is posted
 * only when the stored value is null or differs, so observers see transitions rather than repeats.
 */
package com.vivo.accessibility.hear.networkstate

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class NetworkStateReceiver: BroadcastReceiver() {

    /**
     * Kept per receiver instance, so a newly created receiver skips its first broadcast again.
     */
    private var firstChange = true
    override fun onReceive(context: Context, intent: Intent) {
        if ("android.net.conn.CONNECTIVITY_CHANGE" == intent.action) {
            if (!firstChange) {
                if (!NetworkStateUtil.isNetworkAvailable(context)) {
                    // A write happens only on a change: a stored false stays untouched while the
                    // network is still down.
                    val value = NetworkStateManager.instance.networkStateCallback.value
                    if (value != null) {
                        if (value.isSuccess) {
                            NetworkStateManager.instance.networkStateCallback.value = NetState(false)
                        }
                    } else {
                        NetworkStateManager.instance.networkStateCallback.value = NetState(false)
                    }
                } else {
                    val value = NetworkStateManager.instance.networkStateCallback.value
                    if (value != null) {
                        if (!value.isSuccess) {
                            NetworkStateManager.instance.networkStateCallback.value = NetState(true)
                        }
                    } else {
                        NetworkStateManager.instance.networkStateCallback.value = NetState(true)
                    }
                }
            }
            firstChange = false
        }
    }

}
