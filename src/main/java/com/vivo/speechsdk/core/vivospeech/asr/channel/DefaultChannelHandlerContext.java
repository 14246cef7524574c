/*
 * Chain node holding the handler given at construction; the head passes null, so it only relays
 * events onward.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

public class DefaultChannelHandlerContext extends AbstractChannelHandlerContext {
    public ChannelHandler handler;

    public DefaultChannelHandlerContext(String name, ChannelHandler handler) {
        super(name);
        this.handler = handler;
    }

    @Override
    public final ChannelHandler getHandler() {
        return handler;
    }
}
