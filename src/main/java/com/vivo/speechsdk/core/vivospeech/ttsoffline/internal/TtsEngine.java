/*
 * Contract of an offline TTS engine: initialise, speak with a listener, stop, query the version,
 * destroy, and check readiness or busyness.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

import android.os.Bundle;

public interface TtsEngine {

    int initEngineWithAssets(byte[] data, byte[] data2);

    int initEngine(String modelPath);

    int speak(String text, Bundle params, SynthesisListener listener);

    int stop();

    int getVersion();

    int destroy();

    boolean isBusy();

    boolean isReady();
}
