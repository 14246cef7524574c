/*
 * Holds one process-wide NetworkStateManager whose event live data the connectivity receiver
 * writes and other code can observe.
 */
package com.vivo.accessibility.hear.networkstate

import kotlin.LazyThreadSafetyMode

class NetworkStateManager {

    val networkStateCallback: EventLiveData<NetState> = EventLiveData()

    companion object {
        private val instanceLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            NetworkStateManager()
        }

        val instance: NetworkStateManager
            get() = instanceLazy.value
    }

}
