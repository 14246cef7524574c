/*
 * Declares the lifecycle of an offline speech recognizer: initialize with a context and options,
 * start a session with a result listener, feed audio, stop or cancel, and destroy, with hot-word
 * updates alongside.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline;

import android.content.Context;
import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;

public interface OfflineAsrEngine {

    boolean isListening();

    long initEngine(Context context, Bundle initOptions);

    int start(Bundle recognizeOptions, IRecognizeListener listener);

    void feedAudioData(byte[] audioSegment, int length);

    int stop();

    int cancel();

    void destroy();

    void updateHotWords(String[] hotWords, IUpdateHotWordListener updateHotWordListener);
}
