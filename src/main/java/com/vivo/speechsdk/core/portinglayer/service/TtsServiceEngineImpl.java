package com.vivo.speechsdk.core.portinglayer.service;

import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;

/**
 * Base of the TTS engines: the engine-level speak controls do nothing until an engine overrides
 * them (the online engine speaks through the clients it hands out).
 */
public class TtsServiceEngineImpl extends ServiceEngineImpl {

    public boolean isSpeaking() {
        return false;
    }

    public int speak(SpeechRequest request, ISynthesizeListener listener) {
        return 0;
    }

    public int stop() {
        return 0;
    }

    public int pause() {
        return 0;
    }

    public int resume() {
        return 0;
    }
}
