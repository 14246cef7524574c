/*
 * Mutable record of one synthesis session: a long id, its text, a status from the STATUS_
 * constants, an error code, audio progress and duration, and word offset and count. Only the id
 * and text are set at construction; the other fields stay 0 until written directly, and toString
 * prints all of them.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session;

public class SessionInfo {

    public static final int STATUS_START = 0;
    public static final int STATUS_PROGRESSING = 1;
    public static final int STATUS_END = 2;
    public static final int STATUS_FINISH = 3;

    public long mSid;
    public int mStatus;
    public int mErrorCode;
    public int mAudioProgress;
    public int mAudioDuration;
    public int mWordOffset;
    public int mWordCount;
    public String mText;

    public SessionInfo(long sid, String text) {
        mSid = sid;
        mText = text;
    }

    @Override
    public String toString() {
        return "SessionInfo{" +
                "mSid=" + mSid +
                ", mStatus=" + mStatus +
                ", mErrorCode=" + mErrorCode +
                ", mAudioProgress=" + mAudioProgress +
                ", mAudioDuration=" + mAudioDuration +
                ", mWordOffset=" + mWordOffset +
                ", mWordCount=" + mWordCount +
                ", mText='" + mText + '\'' +
                '}';
    }
}
