/*
 * Playback lifecycle callbacks, an error with a code and message, and progress as a percent with
 * begin and end positions.
 */
package com.vivo.speechsdk.core.vivospeech.tts.audio.player;

/**
 * Player events.
 */
public interface IAudioPlayerListener {
    void onStart();

    void onPause();

    void onResume();

    void onStoped();

    void onError(int code, String msg);

    void playProgress(int percent, int beginPos, int endPos);
}
