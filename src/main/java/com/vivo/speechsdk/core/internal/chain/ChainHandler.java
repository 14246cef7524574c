package com.vivo.speechsdk.core.internal.chain;

/**
 * One stage of the TTS pipeline; it passes the event on through its context.
 */
public interface ChainHandler {
    void handle(HandlerCtx ctx, String event, Object arg) throws RuntimeException;

    interface HandlerCtx {
        ChainHandler getChainHandler();

        HandlerCtx process(String event, Object arg);
    }
}
