/*
 * Converts one JSON string into a result object of type T.
 */
package com.vivo.speechsdk.core.vivospeech.asr.d;

public interface ResultParser<T> {
    T parse(String jsonStr);
}
