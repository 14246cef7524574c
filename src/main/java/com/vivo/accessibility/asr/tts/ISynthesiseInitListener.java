package com.vivo.accessibility.asr.tts;

/**
 * Result of a TTS engine's initialisation; engineType is the engine's process type.
 */
public interface ISynthesiseInitListener {

    void onInitSuccess(int engineType);

    void onInitFailed(int engineType, int errorCode, String msg);
}
