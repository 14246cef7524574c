/*
 * Extends RuntimeException directly rather than SpeechException, so a catch of SpeechException
 * does not catch it; code and message are final and have no setters.
 */
package com.vivo.speechsdk.core.internal.exception;

public class ServerRemoteException extends RuntimeException {
    private static final String TAG = "ServerRemoteException";
    private final int mCode;
    private final String mMsg;

    /**
     * No argument reaches the RuntimeException constructor, so the text is read through getMsg.
     */
    public ServerRemoteException(int code, String message) {
        mCode = code;
        mMsg = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    private static final long serialVersionUID = -5127547653471032730L;

    @Override
    public String toString() {
        return "ServerRemoteException{" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
