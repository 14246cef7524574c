// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

import java.util.Collections;
import java.util.Map;

public class VideoCodecInfo {
    public final String name;
    public final Map<String, String> params;

    public VideoCodecInfo(String name, Map<String, String> params) {
        this.name = name;
        this.params = params == null ? Collections.<String, String>emptyMap() : params;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof VideoCodecInfo && name.equalsIgnoreCase(((VideoCodecInfo) o).name)
                && params.equals(((VideoCodecInfo) o).params);
    }

    @Override
    public int hashCode() {
        return name.toUpperCase().hashCode() * 31 + params.hashCode();
    }
}
