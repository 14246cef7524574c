/*
 * Binds one synthesis request to an OfflineSynthesiser. The constructor captures the request's
 * Bundle and the listener once, and speak hands both to the synthesiser. isSpeaking, pause, resume
 * and stop forward to it unchanged and return its result.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;

public class VivoSynthesiseClient {

    public final Bundle bundle;
    public final ISynthesizeListener listener;
    public final OfflineSynthesiser synthesiser;

    public VivoSynthesiseClient(OfflineSynthesiser synthesiser, SpeechRequest request,
            ISynthesizeListener listener) {
        this.synthesiser = synthesiser;
        this.bundle = request.getBundle();
        this.listener = listener;
    }

    public boolean isSpeaking() {
        return synthesiser.isSpeaking();
    }

    public int pause() {
        return synthesiser.pause();
    }

    public int resume() {
        return synthesiser.resume();
    }

    public int speak() {
        return synthesiser.speak(bundle, listener);
    }

    public int stop() {
        return synthesiser.stop();
    }
}
