/*
 * Plays a server-pushed video stream over WebRTC by acting as a receive-only peer. initEngine
 * builds the factory and peer connection and creates an offer. The shared SDP observer then sets
 * it as the local description and, on an IO thread, posts it to the SRS server. The returned
 * answer is reordered by WebRtcSdpUtil and applied as the remote description. Incoming video
 * tracks are attached to the WebRtcPlayer as a sink. release and requestSrsServer both lock on
 * this, so an answer is never applied to a connection that was disposed or replaced while the
 * request ran.
 */
package com.vivo.accessibility.hear.ui.webrtcplayer

import com.vivo.accessibility.hear.data.SRSRequestBean
import com.vivo.accessibility.hear.net.AvatarServerAPI
import com.vivo.accessibility.hear.util.OnlySoftwareVideoDecoderFactory
import com.vivo.accessibility.lib.util.Logit
import com.vivo.accessibility.lib.util.ThreadManager
import org.webrtc.DefaultVideoEncoderFactory
import org.webrtc.EglBase
import org.webrtc.MediaConstraints
import org.webrtc.MediaStream
import org.webrtc.MediaStreamTrack
import org.webrtc.PeerConnection
import org.webrtc.PeerConnectionFactory
import org.webrtc.RtpTransceiver
import org.webrtc.SessionDescription
import org.webrtc.VideoTrack
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class WebRtcEngin(private val player : WebRtcPlayer) {

    companion object {
        private const val TAG = "WebRtcPlayer"
    }

    /**
     * Created on first read of eglBaseContext; releaseEgl checks isInitialized so that releasing
     * never creates a context just to free it.
     */
    private val eglBaseLazy = lazy {
        EglBase.create()
    }
    val eglBaseContext : EglBase.Context
        get() = eglBaseLazy.value.eglBaseContext

    /** Frees the EGL context once the player is destroyed; reconnects keep it. */
    fun releaseEgl() {
        if (eglBaseLazy.isInitialized()) {
            eglBaseLazy.value.release()
        }
    }
    /**
     * Written on the caller's thread by initEngine and release, and read from the IO thread in
     * requestSrsServer; volatile so that thread sees the current instance.
     */
    @Volatile
    private var peerConnection : PeerConnection? = null
    private var peerConnectionFactory : PeerConnectionFactory? = null
    /**
     * One observer serves createOffer, setLocalDescription and setRemoteDescription alike; it is
     * lazy so the object can refer to itself through sdpObserverLazy.value.
     */
    private val sdpObserverLazy: Lazy<SdpObserverAdapter> = lazy {
        object : SdpObserverAdapter() {
            override fun onCreateSuccess(sessionDescription: SessionDescription?) {
                if(sessionDescription?.type == SessionDescription.Type.OFFER){
                    Logit.d(TAG,"onCreateSuccess offer")
                    peerConnection?.setLocalDescription(sdpObserverLazy.value, sessionDescription)
                    // The HTTP call in requestSrsServer blocks on execute(), so it runs off the
                    // calling thread.
                    ThreadManager.getInstance().executeOnIoThread { requestSrsServer(sessionDescription.description) }
                }else if(sessionDescription?.type == SessionDescription.Type.ANSWER){
                    Logit.d(TAG,"onCreateSuccess answer")
                    onRemoteSetSuc?.invoke(sessionDescription.description)
                }
            }
        }
    }

    private var srsServerUrl : String? = null
    private var sid : String? = null
    private var webrtcUrl : String? = null
    internal var onRemoteSetSuc : ((remoteSdp: String) -> Unit)? = null
    private var remoteVideoTrack : VideoTrack? = null

    /**
     * A stream with no video track is ignored; otherwise its first video track gets the player as
     * a sink, which delivers each decoded frame to WebRtcPlayer.onFrame.
     */
    private val peerConnectionObserver = object : PeerConnectionAdapter() {
        override fun onAddStream(mediaStream: MediaStream) {
            if(mediaStream.videoTracks.isEmpty()){
                return
            }
            remoteVideoTrack = mediaStream.videoTracks[0]
            remoteVideoTrack?.addSink(player)
        }
    }

    // Sends the local offer to the SRS server and applies the returned answer as remote description.
    private fun requestSrsServer(offerSdp: String?) {
        if (offerSdp.isNullOrEmpty() || srsServerUrl.isNullOrEmpty()) {
            return
        }
        // Captured before the blocking request so the answer can later be matched against
        // whichever connection is current.
        val pc = peerConnection
        try {
            // A URL Retrofit cannot accept makes the builder throw, which the catch below logs,
            // and no answer is applied.
            val api = Retrofit.Builder().baseUrl(srsServerUrl!!)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(AvatarServerAPI::class.java)
            Logit.d(TAG, "request baseUrl = $srsServerUrl $api")
            // body() is null for a non-success response, and that case skips the answer.
            val response = api.sendOffer(SRSRequestBean(srsServerUrl, sid, webrtcUrl, null, offerSdp)).execute().body()
            Logit.d(TAG, "response $response")
            if (response != null && !response.sdp.isNullOrEmpty()) {
                val answerSdp = WebRtcSdpUtil.convertAnswerSdp(offerSdp, response.sdp)
                val description = SessionDescription(SessionDescription.Type.ANSWER, answerSdp)
                synchronized(this) {
                    // If release or a new initEngine ran during the request, peerConnection no
                    // longer equals pc and the answer is dropped rather than set on a disposed or
                    // different connection.
                    if (pc != null && pc === peerConnection) {
                        pc.setRemoteDescription(sdpObserverLazy.value, description)
                    }
                }
            }
        } catch (e: Exception) {
            Logit.e(TAG, e.message)
        }
    }

    /**
     * Stores the server parameters that requestSrsServer reads later, so they must be set before
     * the offer is created at the end of this method.
     */
    fun initEngine(srsServerUrl: String, sid: String, webrtcUrl: String) {
        this.srsServerUrl = srsServerUrl
        this.sid = sid
        this.webrtcUrl = webrtcUrl
        Logit.d(TAG, "initEngine surl = $srsServerUrl sid = $sid webrtcUrl = $webrtcUrl")
        // Initialize Android Global objects (PeerConnectionFactory and PeerConnection).
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(player.context).createInitializationOptions())
        val builder = PeerConnectionFactory.builder()
        builder.setOptions(PeerConnectionFactory.Options())
        // Both codec factories share the EGL context that the player's renderer also uses.
        builder.setVideoDecoderFactory(OnlySoftwareVideoDecoderFactory(eglBaseContext))
        builder.setVideoEncoderFactory(DefaultVideoEncoderFactory(eglBaseContext,true,true))
        val factory = builder.createPeerConnectionFactory()
        this.peerConnectionFactory = factory
        // No ICE servers are given, so only the candidates the device gathers itself are offered.
        val configuration = PeerConnection.RTCConfiguration(ArrayList())
        configuration.sdpSemantics = PeerConnection.SdpSemantics.UNIFIED_PLAN
        this.peerConnection = factory.createPeerConnection(configuration, peerConnectionObserver)
        peerConnection?.let {
            // Receive-only video means the offer asks only to receive video and no local media is
            // captured.
            it.addTransceiver(MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO, RtpTransceiver.RtpTransceiverInit(RtpTransceiver.RtpTransceiverDirection.RECV_ONLY))
            Logit.d(TAG,"initPeerConnection create offer")
            it.createOffer(sdpObserverLazy.value, MediaConstraints())
        }
    }

    /**
     * Removes the sink first so no further frames reach the player. It then disposes the
     * connection under the same lock that requestSrsServer checks, and disposes the factory last,
     * after the connection it created. The EGL context is left alive.
     */
    fun release() {
        remoteVideoTrack?.removeSink(player)
        remoteVideoTrack = null
        synchronized(this) {
            this.peerConnection?.dispose()
            this.peerConnection = null
        }
        this.peerConnectionFactory?.dispose()
        this.peerConnectionFactory = null
    }
}
