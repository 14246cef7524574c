/*
 * Holds one recognition request: the caller's settings copied into a bundle the request owns, an
 * id taken from a counter shared by all requests, and an optional audio provider.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.os.Bundle;

import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;

import java.util.concurrent.atomic.AtomicLong;

/**
 * An online recognition request: key_* settings, a process-unique id, and the audio source
 * (null = record from the microphone).
 */
public class VivoAsrRequest {
    /**
     * Seeded with the wall clock when the class loads, and each construction takes the next value;
     * for example, seed 1000 gives ids 1001, then 1002, even when constructions run concurrently.
     */
    private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

    private final Bundle bundle = new Bundle();
    private final long reqId = sNextId.incrementAndGet();
    private final DefaultAudioProvider audioProvider;

    public VivoAsrRequest(Bundle params) {
        this(params, null);
    }

    public VivoAsrRequest(Bundle params, DefaultAudioProvider audioProvider) {
        // A null params leaves the bundle empty. Otherwise putAll copies the mappings, so later
        // puts or removes on the caller's bundle do not reach this one.
        if (params != null) {
            bundle.putAll(params);
        }
        this.audioProvider = audioProvider;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public long getReqId() {
        return reqId;
    }

    public DefaultAudioProvider getAudioProvider() {
        return audioProvider;
    }
}
