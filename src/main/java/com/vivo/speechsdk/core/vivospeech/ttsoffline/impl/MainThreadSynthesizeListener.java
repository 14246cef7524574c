/*
 * Wraps an ISynthesizeListener so that each callback, whatever thread it is called on, is posted
 * as a Message to a Handler on the main looper and then delivered to the wrapped listener on the
 * main thread. Every listener method packs its arguments into the message code, arg1, arg2 and
 * obj, and handleMessage unpacks them by code and calls the matching delegate method. Because
 * every callback goes through the same main-thread queue, the delegate sees the callbacks in the
 * order they were sent.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.impl;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;

public class MainThreadSynthesizeListener implements Handler.Callback, ISynthesizeListener {

    // Handler message codes
    private static final int SYNTHESIZER_ERROR = 100;
    /**
     * The codes only need to be distinct within this class, because messages are sent and handled
     * by this same Handler.
     */
    private static final int SYNTHESIZER_BUFFER_PROGRESS = 101;
    private static final int SYNTHESIZER_PAUSED = 102;
    private static final int SYNTHESIZER_RESUMED = 103;
    private static final int SYNTHESIZER_PLAY_BEGIN = 104;
    private static final int SYNTHESIZER_END = 105;
    private static final int SYNTHESIZER_PLAY_COMPLETED = 106;
    private static final int SYNTHESIZER_TTS_DATA = 107;
    private static final int SYNTHESIZER_PLAY_PROGRESS = 108;
    private static final int SYNTHESIZER_EVENT = 109;

    /**
     * Called only from handleMessage on the main thread; if it is null when a message arrives,
     * that callback is not delivered.
     */
    public ISynthesizeListener delegate;
    public Handler mainHandler;

    public MainThreadSynthesizeListener(ISynthesizeListener listener){
        // Binding the Handler to the main looper with this object as its callback makes
        // handleMessage run on the main thread, no matter which thread posted the message.
        mainHandler = new Handler(Looper.getMainLooper(), this);
        delegate = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (delegate == null) {
            // Returning false reports the message as unhandled, so the callback is dropped.
            return false;
        }
        switch (msg.what) {
            case SYNTHESIZER_ERROR: {
                delegate.onError(msg.arg1, (String) msg.obj);
            }
            break;
            case SYNTHESIZER_BUFFER_PROGRESS: {
                // A Message has only two int slots, so onBufferProgress puts beginPos and endPos
                // there and boxes progress and id into this two-element array, in that order.
                Object[] data = (Object[]) msg.obj;
                delegate.onBufferProgress((Integer) data[0], msg.arg1, msg.arg2, (String) data[1]);
            }
            break;
            case SYNTHESIZER_TTS_DATA: {
                delegate.onTtsData((TtsInfo) msg.obj);
            }
            break;
            case SYNTHESIZER_END: {
                delegate.onEnd();
            }
            break;
            case SYNTHESIZER_EVENT:{
                delegate.onEvent(msg.arg1, (Bundle) msg.obj);
            }
            break;
            case SYNTHESIZER_PAUSED:
                delegate.onSpeakPaused();
                break;
            case SYNTHESIZER_RESUMED:
                delegate.onSpeakResumed();
                break;
            case SYNTHESIZER_PLAY_BEGIN:
                delegate.onPlayBegin();
                break;
            case SYNTHESIZER_PLAY_COMPLETED:
                delegate.onPlayCompleted();
                break;
            case SYNTHESIZER_PLAY_PROGRESS:
                // Progress travels boxed in obj, while the begin and end positions use arg1 and
                // arg2.
                delegate.onPlayProgress((Integer) msg.obj, msg.arg1, msg.arg2);
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    public void onBufferProgress(int progress, int beginPos, int endPos, String id) {
        // For example, onBufferProgress(40, 3, 9, "a") posts arg1=3, arg2=9, obj={40, "a"}, and
        // handleMessage rebuilds the same four arguments from them.
        mainHandler.obtainMessage(SYNTHESIZER_BUFFER_PROGRESS, beginPos, endPos,
                new Object[]{Integer.valueOf(progress), id}).sendToTarget();
    }

    @Override
    public void onEnd() {
        mainHandler.obtainMessage(SYNTHESIZER_END).sendToTarget();
    }

    @Override
    public void onError(int errorId, String errorMessage) {
        // arg2 is unused and set to 0; the error message string rides in obj.
        mainHandler.obtainMessage(SYNTHESIZER_ERROR, errorId,0, errorMessage).sendToTarget();
    }

    @Override
    public void onEvent(int eventType, Bundle bundle) {
        mainHandler.obtainMessage(SYNTHESIZER_EVENT, eventType, 0, bundle).sendToTarget();
    }

    @Override
    public void onPlayBegin() {
        mainHandler.obtainMessage(SYNTHESIZER_PLAY_BEGIN).sendToTarget();
    }

    @Override
    public void onPlayCompleted() {
        mainHandler.obtainMessage(SYNTHESIZER_PLAY_COMPLETED).sendToTarget();
    }

    @Override
    public void onPlayProgress(int progress, int beginPos, int endPos) {
        mainHandler.obtainMessage(SYNTHESIZER_PLAY_PROGRESS, beginPos, endPos, Integer.valueOf(progress)).sendToTarget();
    }

    @Override
    public void onTtsData(TtsInfo ttsInfo) {
        // Both int slots are unused here; the TtsInfo object is passed through unchanged.
        mainHandler.obtainMessage(SYNTHESIZER_TTS_DATA, 0, 0, ttsInfo).sendToTarget();
    }

    @Override
    public void onSpeakPaused() {
        mainHandler.obtainMessage(SYNTHESIZER_PAUSED).sendToTarget();
    }

    @Override
    public void onSpeakResumed() {
        mainHandler.obtainMessage(SYNTHESIZER_RESUMED).sendToTarget();
    }
}
