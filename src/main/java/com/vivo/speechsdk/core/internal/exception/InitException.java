/*
 * The code and message go straight to SpeechException, and only toString is overridden.
 */
package com.vivo.speechsdk.core.internal.exception;

public class InitException extends SpeechException {
    private static final String TAG = "InitException";

    public InitException(int code, String msg) {
        super(code, msg);
    }

    @Override
    public String toString() {
        return "InitException {" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
