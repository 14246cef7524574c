package com.vivo.accessibility.asr.tts;

import android.content.Context;

/**
 * A TTS engine as the player controllers and TtsFactory drive it.
 */
public interface BaseTtsEngine {

    void createSynthesise(Context context, ISynthesiseInitListener initListener);

    void destroyEngine();

    int getProcessType();

    boolean isInit();

    boolean isSpeaking();

    void pause();

    void resume();

    boolean speak(RoleConfig roleConfig, SynthesiseSpeakAdapter speakAdapter);

    void startWsConnection(String appIdType);

    void stop();
}
