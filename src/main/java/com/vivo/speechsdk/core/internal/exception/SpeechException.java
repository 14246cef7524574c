/*
 * An unchecked base exception that keeps an int code and a message in protected fields; subclasses
 * read these fields in toString, and callers may overwrite them through the setters.
 */
package com.vivo.speechsdk.core.internal.exception;

public class SpeechException   extends RuntimeException{
    private static final String TAG = "SpeechException";

    protected int mCode;
    protected String mMsg;

    /**
     * Nothing is passed to RuntimeException, so the text lives only in mMsg.
     */
    public SpeechException(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    public void setCode(int code) {
        mCode = code;
    }

    public void setMsg(String msg) {
        mMsg = msg;
    }


    private static final long serialVersionUID = 7610866477265339037L;


    @Override
    public String toString() {
        return "SpeechException{" +
                "mMsg='" + mMsg + '\'' +
                ", mCode=" + mCode +
                '}';
    }
}
