/*
 * Plays PCM read from the IBuffer passed to play and reports through the listener given with it.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio.player;

/**
 * Plays PCM from a buffer.
 */
public interface IAudioPlayer {
    boolean play(IBuffer buffer, IAudioPlayerListener listener);

    void pause();

    void resume();

    void stop();

    void release();

    boolean rePlay();

    boolean isPlaying();

    void setVolume(float volume);
}
