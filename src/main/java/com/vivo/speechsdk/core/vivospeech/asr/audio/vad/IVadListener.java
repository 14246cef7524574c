/*
 * VadProcess sends each checked chunk to onVadData before its speech or non-speech verdict, and
 * reports errors and stop.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import com.vivo.speechsdk.core.internal.exception.SpeechException;

/**
 * Output of voice detection.
 */
public interface IVadListener {
    void onVadData(byte[] data);

    void onVadSpeech();

    void onVadNonSpeech();

    void onVadStop();

    void onVadError(SpeechException e);
}
