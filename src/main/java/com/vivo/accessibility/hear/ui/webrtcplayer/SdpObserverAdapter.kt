/*
 * Gives every SdpObserver callback an empty body, so subclasses override only the results they
 * handle; unhandled failures are ignored.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

abstract class SdpObserverAdapter : SdpObserver {
    override fun onCreateSuccess(sessionDescription: SessionDescription?) {

    }

    override fun onSetSuccess() {

    }

    override fun onCreateFailure(error: String?) {

    }

    override fun onSetFailure(error: String?) {

    }
}
