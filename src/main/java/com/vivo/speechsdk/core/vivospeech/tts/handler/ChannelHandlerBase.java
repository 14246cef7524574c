/*
 * Base for handlers that report to their owning chain: getHandler returns the chain's Android
 * Handler and setPlayPercent stores progress on the chain, and both do nothing once channel is
 * null.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.os.Handler;

import com.vivo.speechsdk.core.internal.chain.ChainHandler;

public abstract class ChannelHandlerBase implements ChainHandler {

    public TtsChannelChain channel;

    public ChannelHandlerBase(TtsChannelChain chain) {
        this.channel = chain;
    }

    public final Handler getHandler() {
        return (channel != null) ? channel.eventHandler : null;
    }

    public final void setPlayPercent(int playPercent) {
        if (channel != null) {
            channel.playPercent = playPercent;
        }
    }
}
