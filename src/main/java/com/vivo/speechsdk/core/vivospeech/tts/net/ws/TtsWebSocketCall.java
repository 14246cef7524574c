/*
 * A WebSocketCall whose connections are TtsWebSocketConnection instances carrying an Imei header.
 * It records in the shared TtsWebSocketProtocolParser whether the call started on a connection
 * that was already connected.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import com.vivo.speechsdk.core.vivospeech.net.IWebSocketListener;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketCall;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;

import java.util.HashMap;
import java.util.Map;

public final class TtsWebSocketCall extends WebSocketCall {

    /**
     * Shared with the call's listener; reuseConnection is the only field of it this class writes.
     */
    public final TtsWebSocketProtocolParser protocol;

    public TtsWebSocketCall(TtsWebSocketProtocolParser ttsWebSocketProtocolParser, long reqId, String sessionId, IWebSocketListener listener) {
        super(reqId, sessionId, listener);
        this.protocol = ttsWebSocketProtocolParser;
        // createConnection runs inside super(), before protocol is set: a connection made there is
        // one not yet connected.
        this.protocol.reuseConnection = connection.getReadyState() != WebSocketConnection.STATE_NOT_YET_CONNECTED;
    }

    @Override
    public final WebSocketConnection createConnection(String Url) {
        // A fresh header map is made per connection, and the Imei value is whatever
        // VivoTtsSpeechCore.getVaid() returns at creation time.
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Imei", VivoTtsSpeechCore.getVaid());
        return new TtsWebSocketConnection(Url, headMap);
    }
}
