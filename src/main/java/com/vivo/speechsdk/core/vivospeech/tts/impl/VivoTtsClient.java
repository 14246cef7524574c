/*
 * Chooses a synthesizer from the request's "key_audio_encode" value and passes every playback call
 * on to it. Encoding 3 selects TtsDirectSynthesizer; any other value selects VivoSynthesizer,
 * which also gets the handler. As a Handler.Callback, it forwards messages only to a
 * VivoSynthesizer.
 */
package com.vivo.speechsdk.core.vivospeech.tts.impl;

import android.os.Handler;
import android.os.Message;

import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.SynthesizeService;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsEngine;
import com.vivo.speechsdk.core.vivospeech.tts.TtsDirectSynthesizer;
import com.vivo.speechsdk.core.vivospeech.tts.VivoSynthesizer;

public class VivoTtsClient implements Handler.Callback {
    public SynthesizeService synthesizer;

    public VivoTtsClient(VivoTtsEngine engine, SpeechRequest request, ISynthesizeListener listener, Handler handler) {
        // With a null request or bundle the constructor returns early and synthesizer stays null.
        if (request == null || request.getBundle() == null) {
            return;
        }
        int encode = request.getBundle().getInt("key_audio_encode");
        if (encode == 3) {
            synthesizer = new TtsDirectSynthesizer(engine, request, listener);
        } else {
            synthesizer = new VivoSynthesizer(engine, request, listener, handler);
        }
    }

    public int speak() {
        return synthesizer.speak();
    }

    public int stop() {
        return synthesizer.stop();
    }

    public void destroy() {
        // A VivoSynthesizer is force-stopped; any other synthesizer gets an ordinary stop.
        if (synthesizer instanceof VivoSynthesizer) {
            ((VivoSynthesizer)synthesizer).forceStop();
        } else {
            synthesizer.stop();
        }
    }

    public boolean isSpeaking() {
        return synthesizer.isSpeaking();
    }

    public int pause() {
        return synthesizer.pause();
    }

    public int resume() {
        return synthesizer.resume();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Returning false for other synthesizers leaves the message to the Handler's own
        // handleMessage.
        if (synthesizer instanceof VivoSynthesizer) {
            return ((VivoSynthesizer)synthesizer).handleMessage(msg);
        }
        return false;
    }
}
