package com.vivo.speechsdk.core.portinglayer.request;

import android.os.Bundle;

import com.vivo.speechsdk.core.internal.audio.data.AudioDataProvider;

/**
 * A recognition request: a Bundle of key_* settings, and the audio source the caller feeds
 * (null = the SDK records from the microphone itself).
 */
public class RecognizeRequest {
    private final Bundle bundle = new Bundle();
    private AudioDataProvider defaultAudioProvider;

    public Bundle getBundle() {
        return bundle;
    }

    public AudioDataProvider getDefaultAudioProvider() {
        return defaultAudioProvider;
    }
}
