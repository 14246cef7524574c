package com.vivo.speechsdk.core.vivospeech.tts.net;

/**
 * Turns one server frame into a result; null when the frame cannot be read.
 */
public interface ResultParser<T> {
    T parse(String json);
}
