package com.vivo.speechsdk.core.vivospeech.tts;

import android.os.Handler;

import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.SynthesizeService;

/**
 * Synthesis of plain PCM (audio encoding 3): the server's audio goes to the player as it comes,
 * with no decoding stage. It runs a VivoSynthesizer on its own handler of the engine's tts thread.
 */
public class TtsDirectSynthesizer implements SynthesizeService {
    public final VivoSynthesizer synthesizer;

    public TtsDirectSynthesizer(VivoTtsEngine engine, SpeechRequest request, ISynthesizeListener listener) {
        final VivoSynthesizer[] holder = new VivoSynthesizer[1];
        Handler handler = new Handler(engine.ttsThread.getLooper(), msg -> holder[0] != null && holder[0].handleMessage(msg));
        synthesizer = holder[0] = new VivoSynthesizer(engine, request, listener, handler);
    }

    @Override
    public int speak() {
        return synthesizer.speak();
    }

    @Override
    public int stop() {
        return synthesizer.stop();
    }

    @Override
    public int pause() {
        return synthesizer.pause();
    }

    @Override
    public int resume() {
        return synthesizer.resume();
    }

    @Override
    public boolean isSpeaking() {
        return synthesizer.isSpeaking();
    }
}
