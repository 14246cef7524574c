package com.vivo.accessibility.asr;

/**
 * Result of the speech SDK's initialisation.
 */
public interface ISpeechSdkInitListener {

    void onInitSuccess();

    void onInitFailed(int code, String msg);
}
