/*
 * A SpeechException subclass carrying an int code and a message; it differs from its parent only
 * in the label its toString prints.
 */
package com.vivo.speechsdk.core.internal.exception;

public class IllegalMethodCallException extends SpeechException {
    private static final String TAG = "IllegalMethodCallException";

    public IllegalMethodCallException(int code, String msg) {
        super(code, msg);
    }

    @Override
    public String toString() {
        return "IllegalMethodCallException {" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
