/*
 * Receives peer-connection events for a WebrtcUtil session and acts only when a remote stream is
 * added. At that point it takes the stream's first video track, stores it on the shared WebrtcUtil
 * instance and attaches that instance's renderer as a sink, so incoming frames are drawn on
 * screen. Every other callback is left empty.
 */
package com.vivo.accessibility.hear.util;

import com.vivo.accessibility.lib.util.Logit;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;

public class WebrtcPeerObserver implements PeerConnection.Observer {

    private static final String TAG = "Dev-WebRtcUtil";

    /**
     * Owner whose renderer and remoteVideoTrack fields this observer reads and writes;
     * disconnected on that object later removes the sink added here.
     */
    private final WebrtcUtil webrtcUtil;

    public WebrtcPeerObserver(WebrtcUtil webrtcUtil) {
        this.webrtcUtil = webrtcUtil;
    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {

    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {

    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Runs once the remote description set in WebrtcUtil's answer handling brings in the
        // server's stream.
        Logit.d(TAG, "step 7, onAddStream: " + mediaStream);
        Logit.d(TAG, "mSurfaceViewRenderer: " + webrtcUtil.surfaceViewRenderer);
        // 播放视频 client通过渲染远程MediaStream的视频轨实现对视频的播放
        webrtcUtil.remoteVideoTrack = mediaStream.videoTracks.get(0);
        // The renderer must already be initialised by connectWebsocket, because it receives frames
        // from this moment on.
        webrtcUtil.remoteVideoTrack.addSink(webrtcUtil.surfaceViewRenderer);

    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }

}
