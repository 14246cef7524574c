package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

/**
 * Receives the native recognizer's results: one JSON text per result, isLast on the final one.
 */
public interface NativeRecognizeListener {
    void onResult(String json, boolean isLast);
}
