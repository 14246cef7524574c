/*
 * Forwards recognition callbacks from any thread to the wrapped listener on the main thread. Each
 * IRecognizeListener method posts a Message with its own code, arguments and object to a Handler
 * on the main looper; handleMessage then maps the code back to the matching listener call. Because
 * every callback goes through one queue, the listener sees them in the order they were posted.
 * onSpeechStart, onSpeechEnd and onNluResult post nothing, so they never reach the listener.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;

/**
 * Description: Adapt RecognizeListener onto Main Handler.
 */
public class RecognizeListenerHandler implements Handler.Callback, IRecognizeListener {
    /**
     * Bound to the main looper with this object as its callback; created in the constructor.
     */
    public Handler handler = null;
    public IRecognizeListener listener;

    public RecognizeListenerHandler(IRecognizeListener iRecognizeListener) {
        listener = iRecognizeListener;
        handler = new Handler(Looper.getMainLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null listener drops every message silently.
        if (listener == null) {
            return false;
        }
        switch (msg.what) {
            case 103:
                listener.onRecordStart();
                break;
            case 104:
                listener.onRecordEnd();
                break;
            case 109:
                listener.onAudioProcess((byte[]) msg.obj, msg.arg1);
                break;
            case 105:
                listener.onVolumeChanged(msg.arg1);
                break;
            case 102:
                listener.onAsrResult((AsrInfo) msg.obj);
                break;
            case 107:
                listener.onEvent(msg.arg1, (Bundle) msg.obj);
                break;
            case 106:
                listener.onEnd();
                break;
            case 108:
                listener.onError(msg.arg1, (String) msg.obj);
                break;
            default:
                break;
        }
        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    @Override
    public void onSpeechStart() {

    }

    @Override
    public void onSpeechEnd() {

    }

    @Override
    public void onNluResult(NluInfo nluInfo) {

    }

    @Override
    public void onAsrResult(AsrInfo asrInfo) {
        handler.obtainMessage(102, asrInfo).sendToTarget();
    }

    @Override
    public void onAudioProcess(byte[] bArr, int len) {
        // The array is posted by reference, so its contents may change if the caller reuses the
        // buffer before the main thread runs.
        handler.obtainMessage(109, len, 0, bArr).sendToTarget();
    }

    @Override
    public void onError(int i, String s) {
        handler.obtainMessage(108, i, 0, s).sendToTarget();
    }

    @Override
    public void onEnd() {
        handler.obtainMessage(106).sendToTarget();
    }

    @Override
    public void onRecordEnd() {
        handler.obtainMessage(104).sendToTarget();
    }

    @Override
    public void onRecordStart() {
        handler.obtainMessage(103).sendToTarget();
    }

    @Override
    public void onVolumeChanged(int volume) {
        handler.obtainMessage(105, volume, 0).sendToTarget();
    }

    @Override
    public void onEvent(int eventId, Bundle bundle) {
        handler.obtainMessage(107, eventId, 0, bundle).sendToTarget();
    }
}
