/*
 * An audio-specific SpeechException that keeps the inherited code and message fields and changes
 * only how toString labels them.
 */
package com.vivo.speechsdk.core.internal.audio.exception;

import com.vivo.speechsdk.core.internal.exception.SpeechException;

public class AudioException extends SpeechException {
    private static final String TAG = "AudioException";

    private static final long serialVersionUID = 8368752601899883684L;

    public AudioException(int code, String msg) {
        super(code, msg);
    }

    @Override
    public String toString() {
        // Prints the message before the code, in the same layout as the other exceptions here.
        return "AudioException{" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
