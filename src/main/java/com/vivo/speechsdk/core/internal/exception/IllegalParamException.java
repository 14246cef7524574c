/*
 * Adds no state to SpeechException: the constructor passes the code and message up, and toString
 * names this class before them.
 */
package com.vivo.speechsdk.core.internal.exception;

public class IllegalParamException extends SpeechException {
    private static final String TAG = "IllegalParamException";

    public IllegalParamException(int code, String msg) {
        super(code, msg);
    }

    @Override
    public String toString() {
        return "IllegalParamException {" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
