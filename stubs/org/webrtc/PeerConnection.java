// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Carries the offer/answer exchange and reports the signalling, ICE and stream events in the order
 * a real connection does; no packets are sent. The offer holds one m-section per transceiver with
 * the decoder factory's codecs. A valid answer makes every m=video section the remote side sends on
 * a received stream (onAddStream/onAddTrack); when the answer names a candidate, ICE goes
 * checking then connected and the received tracks start delivering frames, else ICE fails.
 * Every callback runs on this connection's signalling thread.
 */
public class PeerConnection {
    public enum SignalingState { STABLE, HAVE_LOCAL_OFFER, HAVE_LOCAL_PRANSWER, HAVE_REMOTE_OFFER, HAVE_REMOTE_PRANSWER, CLOSED }

    public enum IceConnectionState { NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED }

    public enum IceGatheringState { NEW, GATHERING, COMPLETE }

    public enum SdpSemantics { PLAN_B, UNIFIED_PLAN }

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public SdpSemantics sdpSemantics = SdpSemantics.UNIFIED_PLAN;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams);
    }

    private static final Pattern MSID = Pattern.compile("a=msid:(\\S+)");

    private final VideoCodecInfo[] codecs;
    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "signaling"));
    private final List<RtpTransceiver> transceivers = new ArrayList<>();
    private final List<MediaStream> remoteStreams = new java.util.concurrent.CopyOnWriteArrayList<>(); // added to on the signaling thread
    private final String iceUfrag = Long.toHexString(Double.doubleToLongBits(Math.random())).substring(0, 8);
    private SessionDescription localDescription;
    private SignalingState signalingState = SignalingState.STABLE;
    private volatile boolean disposed;

    PeerConnection(VideoCodecInfo[] codecs, Observer observer) {
        this.codecs = codecs;
        this.observer = observer;
    }

    /**
     * init is used without a null check, so a null init throws here. The library's addTransceiver
     * uses a default RtpTransceiverInit instead.
     */
    public RtpTransceiver addTransceiver(MediaStreamTrack.MediaType mediaType, RtpTransceiver.RtpTransceiverInit init) {
        RtpTransceiver transceiver = new RtpTransceiver(mediaType, init.direction, String.valueOf(transceivers.size()));
        transceivers.add(transceiver);
        post(observer::onRenegotiationNeeded);
        return transceiver;
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (transceivers.isEmpty()) {
                sdpObserver.onCreateFailure("No transceivers to offer");
                return;
            }
            StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(System.currentTimeMillis())
                    .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\na=group:BUNDLE");
            for (RtpTransceiver t : transceivers) {
                sdp.append(' ').append(t.mid);
            }
            sdp.append("\r\na=msid-semantic: WMS\r\n");
            for (RtpTransceiver t : transceivers) {
                boolean video = t.mediaType == MediaStreamTrack.MediaType.MEDIA_TYPE_VIDEO;
                StringBuilder types = new StringBuilder();
                StringBuilder maps = new StringBuilder();
                int payload = video ? 96 : 111;
                for (VideoCodecInfo codec : video ? codecs : new VideoCodecInfo[]{new VideoCodecInfo("opus", null)}) {
                    types.append(' ').append(payload);
                    maps.append("a=rtpmap:").append(payload++).append(' ').append(codec.name)
                            .append(video ? "/90000\r\n" : "/48000/2\r\n");
                }
                sdp.append("m=").append(video ? "video" : "audio").append(" 9 UDP/TLS/RTP/SAVPF").append(types)
                        .append("\r\nc=IN IP4 0.0.0.0\r\na=ice-ufrag:").append(iceUfrag)
                        .append("\r\na=ice-pwd:").append(iceUfrag).append(iceUfrag).append(iceUfrag)
                        .append("\r\na=setup:actpass\r\na=mid:").append(t.mid)
                        .append("\r\na=").append(direction(t.direction)).append("\r\na=rtcp-mux\r\n").append(maps);
            }
            sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // Only an offer set in the stable state is accepted. The library also takes a local
            // answer after a remote offer.
            if (sdp.type != SessionDescription.Type.OFFER || signalingState != SignalingState.STABLE) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            localDescription = sdp;
            changeSignaling(SignalingState.HAVE_LOCAL_OFFER);
            sdpObserver.onSetSuccess();
            observer.onIceGatheringChange(IceGatheringState.GATHERING);
            // One loopback host candidate on a random port from 40000 to 59999 is reported at
            // once, under the first transceiver's mid. The library gathers candidates from the
            // network interfaces asynchronously.
            observer.onIceCandidate(new IceCandidate(transceivers.get(0).mid, 0,
                    "candidate:1 1 udp 2122260223 127.0.0.1 " + (40000 + (int) (Math.random() * 20000)) + " typ host"));
            observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            // Only an answer to this connection's own local offer is accepted. The library also
            // accepts a remote offer in the stable state.
            if (sdp.type != SessionDescription.Type.ANSWER || localDescription == null
                    || signalingState != SignalingState.HAVE_LOCAL_OFFER) {
                sdpObserver.onSetFailure("Called in wrong state: " + signalingState);
                return;
            }
            if (sdp.description == null || !sdp.description.startsWith("v=0") || !sdp.description.contains("m=")) {
                sdpObserver.onSetFailure("Failed to parse SessionDescription.");
                return;
            }
            changeSignaling(SignalingState.STABLE);
            String[] sections = sdp.description.split("(?=m=)");
            for (int i = 1; i < sections.length; i++) {
                String section = sections[i];
                // Only sendonly or sendrecv video sections raise streams here, one stream per
                // section. The library also reports audio tracks.
                if (section.startsWith("m=video") && (section.contains("a=sendonly") || section.contains("a=sendrecv"))) {
                    Matcher msid = MSID.matcher(section);
                    MediaStream stream = new MediaStream(msid.find() ? msid.group(1) : "stream" + i);
                    stream.videoTracks.add(new VideoTrack(stream.getId() + "_v" + i));
                    remoteStreams.add(stream);
                    observer.onAddStream(stream);
                    observer.onAddTrack(new RtpReceiver(), new MediaStream[]{stream});
                }
            }
            sdpObserver.onSetSuccess();
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            // The ICE outcome rests only on whether the answer text has an a=candidate: line, with
            // no connectivity check, unlike the library.
            if (sdp.description.contains("a=candidate:")) {
                observer.onIceConnectionReceivingChange(true);
                observer.onIceConnectionChange(IceConnectionState.CONNECTED);
                for (MediaStream stream : remoteStreams) {
                    for (VideoTrack track : stream.videoTracks) {
                        track.start();
                    }
                }
            } else {
                observer.onIceConnectionChange(IceConnectionState.FAILED);
            }
        });
    }

    public void dispose() {
        disposed = true;
        signalingThread.shutdownNow();
        for (MediaStream stream : remoteStreams) {
            stream.dispose();
        }
        remoteStreams.clear();
    }

    private void changeSignaling(SignalingState state) {
        signalingState = state;
        observer.onSignalingChange(state);
    }

    private static String direction(RtpTransceiver.RtpTransceiverDirection direction) {
        switch (direction) {
            case SEND_ONLY:
                return "sendonly";
            case RECV_ONLY:
                return "recvonly";
            case INACTIVE:
                return "inactive";
            default:
                return "sendrecv";
        }
    }

    private void post(Runnable task) {
        if (disposed) {
            return;
        }
        try {
            signalingThread.execute(() -> {
                if (!disposed) {
                    task.run();
                }
            });
        } catch (RejectedExecutionException ignored) {
            // disposed meanwhile
        }
    }
}
