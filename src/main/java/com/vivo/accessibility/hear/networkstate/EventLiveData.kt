/*
 * Event-style LiveData type that carries network state changes to observers.
 */
package com.vivo.accessibility.hear.networkstate

import com.vivo.accessibility.hear.viewmodel.unpeeklivedate.UnPeekLiveData

class EventLiveData<T : Any?> : UnPeekLiveData<T>()
