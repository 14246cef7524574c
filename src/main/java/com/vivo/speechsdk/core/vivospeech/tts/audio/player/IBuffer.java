/*
 * A PCM buffer with a read position. The producer writes to it with progress and a completion
 * flag, and the player reads from it. It also carries audio info for each piece and can save its
 * contents to a file store.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio.player;

import com.vivo.speechsdk.core.internal.store.IFileStore;

import java.io.IOException;

/**
 * PCM between the network and the player, with the text span each piece covers.
 */
public interface IBuffer {
    int getSize();

    int getPosition();

    void setPosition(int pos);

    void reset();

    PcmBuffer.AudioInfo getPlayBufferInfo();

    void writeAudioInfo(int bufferLength, int endTextIndex, int reserved, int percent);

    int read(byte[] buffer) throws IOException;

    int read(byte[] buffer, int pos, int len) throws IOException;

    boolean isBuffering();

    void write(byte[] buffer, int position, int percent, boolean complete) throws IOException;

    void save(IFileStore store);

    void release();
}
