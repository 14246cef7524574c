package com.vivo.speechsdk.core.portinglayer.service;

/**
 * Base of the TTS engines (the online engine speaks through the clients it hands out).
 */
public class TtsServiceEngineImpl extends ServiceEngineImpl {
}
