package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

import android.os.Bundle;

/**
 * The native offline recognizer's calls; each returns 0 on success or an error code.
 */
public interface NativeRecognizerApi {
    int init(String initOptions);

    int start(Bundle options, NativeRecognizeListener listener);

    int writeData(byte[] data, int size);

    int stop();

    int cancel();

    int destroy();
}
