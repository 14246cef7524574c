/*
 * Recorder callbacks: start, each chunk of data with its valid length, and stop.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio;

/**
 * Recorder events.
 */
public interface IRecoderListener {
    void onStart();

    void onRecoder(byte[] data, int len);

    void onStop();
}
