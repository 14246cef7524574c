/*
 * Callbacks an audio source fires when it starts, stops or fails, and for each buffer of audio
 * with its volume.
 */
package com.vivo.speechsdk.core.internal.audio.data;

import com.vivo.speechsdk.core.internal.audio.exception.AudioException;

/**
 * Events of an audio source.
 */
public interface IAudioProviderListener {
    void onStart();

    void onStop();

    void onError(AudioException e);

    void onAudioDataProcess(byte[] buffer, int length, int volume);
}
