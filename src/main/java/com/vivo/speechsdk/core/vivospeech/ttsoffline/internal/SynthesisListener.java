/*
 * Callbacks through which the engine reports start, audio chunks, errors and completion.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

public interface SynthesisListener {

    void onStart2(long sid);

    void onAudio(byte[] audio, AudioInfo audioInfo);

    void onError2(int errCode, String errMsg);

    void onFinished();
}
