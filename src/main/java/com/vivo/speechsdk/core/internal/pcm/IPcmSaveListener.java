package com.vivo.speechsdk.core.internal.pcm;

/**
 * Receives PCM to dump.
 */
public interface IPcmSaveListener {
    void onStart();

    void onBuffer(byte[] buffer, int length);

    void onEnd();
}
