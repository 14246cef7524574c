package com.vivo.accessibility.lib.audio;

/**
 * Status changes of a recorder and the audio it reads.
 */
public interface AudioRecorderListener {

    void onStatus(int status);

    void onReceiveAudio(byte[] data, int length);
}
