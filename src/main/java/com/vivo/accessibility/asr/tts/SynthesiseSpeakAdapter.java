package com.vivo.accessibility.asr.tts;

import android.os.Bundle;

/**
 * Callbacks of one spoken text. ttsType is the engine's process type and msgId the id of the
 * message being spoken; every callback does nothing unless overridden.
 */
public abstract class SynthesiseSpeakAdapter {

    public void onBufferProgress(int ttsType, int progress, int begPos, int endPos, String info) {
    }

    public void onEnd(int ttsType) {
    }

    public void onError(int ttsType, int errorCode, String info, long msgId) {
    }

    public void onEvent(int ttsType, int eventId, Bundle info) {
    }

    public void onPlayBegin(int ttsType, long msgId) {
    }

    public void onPlayCompleted(int ttsType, long msgId) {
    }

    public void onPlayProgress(int ttsType, long msgId, int currentMs, int totalMs, int progress) {
    }

    public void onSpeakPaused(int ttsType) {
    }

    public void onSpeakResumed(int ttsType) {
    }

    public void onTtsData(int ttsType, long msgId, TtsInfomation info) {
    }
}
