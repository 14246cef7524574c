package com.vivo.speechsdk.application.client;

import com.vivo.speechsdk.application.factory.VivoCoreEngineFactory;

/**
 * Hands out the SDK's engine factory.
 */
public class SpeechSdkClient {

    public static VivoCoreEngineFactory getVivoCoreEngineFactory() {
        return VivoCoreEngineFactory.getInstance();
    }
}
