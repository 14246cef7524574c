package com.vivo.speechsdk.core.vivospeech.asroffline;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;

/**
 * One offline recognition session as the client drives it.
 */
public interface IoThreadTask {
    int start(Bundle params, IRecognizeListener listener);

    void feedAudioData(byte[] data, int length);

    int stop();

    int cancel();

    void destroy();
}
