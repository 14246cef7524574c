/*
 * Subclass of SpeechException for text-to-speech errors that carries a numeric code and message
 * and prints both from toString.
 */
package com.vivo.speechsdk.core.vivospeech.tts.exception;

import app.util.StringUtil;

import com.vivo.speechsdk.core.internal.exception.SpeechException;

public class VivoTtsException extends SpeechException {
    public static final String TAG = "VivoTtsException";
    public static final long serialVersionUID = -3401994065110908949L;

    public VivoTtsException(int code, String errorMsg) {
        super(code, errorMsg);
    }

    @Override
    public String toString() {
        // Builds the text from the inherited mMsg and mCode fields through StringUtil builder
        // helpers.
        final StringBuilder sb = StringUtil.newBuilder("VivoTtsException{mMsg=\'");
        StringUtil.appendCharSeparated(sb, mMsg, '\'', ", mCode=");
        return StringUtil.appendIntChar(sb, mCode, '}');
    }
}
