/*
 * Gives every voice-detection callback an empty body. A subclass overrides only the events it
 * needs, and the rest are ignored, onVadError included.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.audio.vad;

import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.IVadListener;

/**
 * Voice detection listener of offline recognition: override only the events needed.
 */
public abstract class VadListener implements IVadListener {
    @Override
    public void onVadData(byte[] data) {
    }

    @Override
    public void onVadSpeech() {
    }

    @Override
    public void onVadNonSpeech() {
    }

    @Override
    public void onVadStop() {
    }

    @Override
    public void onVadError(SpeechException e) {
    }
}
