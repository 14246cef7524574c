package com.vivo.speechsdk.core.vivospeech.asr.channel;

/**
 * One stage of the recognition pipeline; it passes events on through its context.
 */
public interface ChannelHandler {
    void handleEvent(ChannelHandlerContext ctx, String event, Object data);

    interface ChannelHandlerContext {
        ChannelHandler getHandler();

        ChannelHandlerContext fireEvent(String event, Object data) throws RuntimeException;
    }
}
