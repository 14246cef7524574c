package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import com.vivo.speechsdk.core.vivospeech.net.IWebSocketListener;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketCall;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;

import java.util.HashMap;
import java.util.Map;

public final class TtsWebSocketCall extends WebSocketCall {

    public final TtsWebSocketProtocolParser protocol;

    public TtsWebSocketCall(TtsWebSocketProtocolParser ttsWebSocketProtocolParser, long reqId, String sessionId, IWebSocketListener listener) {
        super(reqId, sessionId, listener);
        this.protocol = ttsWebSocketProtocolParser;
    }

    @Override
    public final WebSocketConnection createConnection(String Url) {
        this.protocol.reuseConnection = false;
        Map<String, String> headMap = new HashMap<>();
        headMap.put("Imei", VivoTtsSpeechCore.getVaid());
        return new TtsWebSocketConnection(Url, headMap);
    }
}
