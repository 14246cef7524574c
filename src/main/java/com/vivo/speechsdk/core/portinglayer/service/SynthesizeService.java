/*
 * Controls one synthesis session's playback; each control returns an int status.
 */
package com.vivo.speechsdk.core.portinglayer.service;

/**
 * One synthesis session.
 */
public interface SynthesizeService {
    int speak();

    int stop();

    int pause();

    int resume();

    boolean isSpeaking();
}
