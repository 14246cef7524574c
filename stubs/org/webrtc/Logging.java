// Stand-in for the org.webrtc class of the same name (the WebRTC engine is native code that cannot
// load on this host): only the members the app calls, with plain working behaviour.
package org.webrtc;

import android.util.Log;

public class Logging {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
