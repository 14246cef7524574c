// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

public class SessionDescription {
    public enum Type {
        OFFER,
        PRANSWER,
        ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
