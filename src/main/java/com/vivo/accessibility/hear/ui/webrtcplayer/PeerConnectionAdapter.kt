/*
 * Gives every PeerConnection.Observer callback an empty body, so a subclass overrides only the
 * connection events it cares about and silently ignores the rest.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.MediaStream
import org.webrtc.PeerConnection
import org.webrtc.RtpReceiver

abstract class PeerConnectionAdapter : PeerConnection.Observer {
    override fun onSignalingChange(newState: PeerConnection.SignalingState?) {

    }

    override fun onIceConnectionChange(newState: PeerConnection.IceConnectionState?) {

    }

    override fun onIceConnectionReceivingChange(receiving: Boolean) {

    }

    override fun onIceGatheringChange(newState: PeerConnection.IceGatheringState?) {

    }

    override fun onIceCandidate(candidate: IceCandidate?) {

    }

    override fun onIceCandidatesRemoved(candidates: Array<out IceCandidate>?) {

    }

    /**
     * Unlike the other callbacks, onAddStream and onRemoveStream declare their MediaStream
     * parameter as non-null, and overriding subclasses must keep that signature.
     */
    override fun onAddStream(mediaStream: MediaStream) {

    }

    override fun onRemoveStream(mediaStream: MediaStream) {

    }

    override fun onDataChannel(dataChannel: DataChannel?) {

    }

    override fun onRenegotiationNeeded() {

    }

    override fun onAddTrack(rtpReceiver: RtpReceiver?, mediaStreams: Array<out MediaStream>?) {

    }
}
