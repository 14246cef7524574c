// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaStream {
    public final List<VideoTrack> videoTracks = new ArrayList<>();
    private final String id;

    MediaStream(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    void dispose() {
        for (VideoTrack track : videoTracks) {
            track.dispose();
        }
    }

    @Override
    public String toString() {
        return "[" + id + ":V" + videoTracks.size() + "]";
    }
}
