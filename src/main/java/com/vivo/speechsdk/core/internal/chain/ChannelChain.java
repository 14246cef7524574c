package com.vivo.speechsdk.core.internal.chain;

/**
 * A TTS pipeline: handlers are added in front, events run from the head.
 */
public interface ChannelChain {
    ChannelChain addFirst(String name, ChainHandler handler);

    ChannelChain fireProcess(String event, Object data);
}
