package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

/**
 * One way of running voice detection (normal or full duplex).
 */
public interface VadStrategy {
    boolean init(String bizName);

    void clear();

    int getVadInnerDelay();

    boolean hasInit();
}
