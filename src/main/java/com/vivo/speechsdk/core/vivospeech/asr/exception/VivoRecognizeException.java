/*
 * Recognition-module exception that passes its code and message to SpeechException and prints both
 * through the inherited mMsg and mCode fields.
 */
package com.vivo.speechsdk.core.vivospeech.asr.exception;

import com.vivo.speechsdk.core.internal.exception.SpeechException;

/**
 * asr模块异常，继承自SpeechException
 */
public class VivoRecognizeException extends SpeechException {

    private static final long serialVersionUID = -7214029258386188091L;
    private static final String TAG = "VivoRecognizeException";

    public VivoRecognizeException(int i, String s) {
        super(i, s);
    }

    @Override
    public String toString() {
        return "VivoRecognizeException{" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }

}
