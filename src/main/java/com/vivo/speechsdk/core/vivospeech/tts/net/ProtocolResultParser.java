package com.vivo.speechsdk.core.vivospeech.tts.net;

/**
 * A frame parser chosen per vendor protocol.
 */
public interface ProtocolResultParser<T> extends ResultParser<T> {
}
