/*
 * Carries progress details for one synthesized audio chunk; the engine's audio loop copies all
 * four fields from the session before each onAudio callback.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline.internal;

public final class AudioInfo {
    public int mProgress;
    public int mDuration;
    public int mOffset;
    public int mTotalCount;

    @Override
    public final String toString() {
        return "AudioInfo{" +
                "mProgress=" + mProgress +
                ", mDuration=" + mDuration +
                ", mOffset=" + mOffset +
                ", mTotalCount=" + mTotalCount +
                '}';
    }
}
