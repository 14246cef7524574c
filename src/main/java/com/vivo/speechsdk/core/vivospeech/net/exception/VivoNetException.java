/*
 * Carries a numeric code and a message up through SpeechException and adds nothing of its own.
 */
package com.vivo.speechsdk.core.vivospeech.net.exception;

import com.vivo.speechsdk.core.internal.exception.SpeechException;

/**
 * A network or transport failure (15102-15110, 30501, 40510).
 */
public class VivoNetException extends SpeechException {
    private static final long serialVersionUID = 1L;

    public VivoNetException(int code, String msg) {
        super(code, msg);
    }
}
