package com.vivo.speechsdk.core.vivospeech.tts.audio;

/**
 * A recorder of audio (for debugging the played sound).
 */
public interface IAudioRecoder {
    boolean prepare(int sampleRateInHz, int channelType, int audioFormat);

    int start(IRecoderListener listener);

    int stop();

    int release();

    int pause();

    int resume();
}
