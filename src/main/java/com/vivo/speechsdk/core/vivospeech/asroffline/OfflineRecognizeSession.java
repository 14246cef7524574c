/*
 * Turns the session calls into calls on an OfflineAsrEngine. Each method forwards to the engine
 * unchanged and returns the engine's result code as is. create takes the engine from
 * OfflineAsrRecognizer.getInstance, so sessions made that way use whatever instance getInstance
 * hands back.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline;

import android.os.Bundle;

import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;

/**
 * The offline recognition session over the shared OfflineAsrRecognizer, whose init runs on a pool
 * thread and reports to the listener.
 */
public class OfflineRecognizeSession implements IoThreadTask {
    public final OfflineAsrEngine recognizer;

    public OfflineRecognizeSession(OfflineAsrEngine recognizer) {
        this.recognizer = recognizer;
    }

    /**
     * The init listener goes to getInstance, so init results reach it from there and not from this
     * class.
     */
    public static IoThreadTask create(Bundle params, IInitializeListener listener) {
        return new OfflineRecognizeSession(OfflineAsrRecognizer.getInstance(params, listener));
    }

    @Override
    public int start(Bundle params, IRecognizeListener listener) {
        return recognizer.start(params, listener);
    }

    @Override
    public void feedAudioData(byte[] data, int length) {
        recognizer.feedAudioData(data, length);
    }

    @Override
    public int stop() {
        return recognizer.stop();
    }

    @Override
    public int cancel() {
        return recognizer.cancel();
    }

    @Override
    public void destroy() {
        recognizer.destroy();
    }
}
