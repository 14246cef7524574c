/*
 * Declares starting and stopping microphone recording, each returning success as a boolean, and
 * releasing the recorder.
 */
package com.vivo.accessibility.lib.audio;

/**
 * A microphone recorder.
 */
public interface IAudioRecorder {

    boolean startRecord();

    boolean stopRecord();

    void release();
}
