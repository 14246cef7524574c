/*
 * Pairs a name with a ChainHandler as one link of the handler chain, and getChainHandler returns
 * whatever handler was given, null included.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import com.vivo.speechsdk.core.internal.chain.AbstractHandlerCtx;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;

public class ChainHandlerCtx extends AbstractHandlerCtx {

    public ChainHandler handler;

    public ChainHandlerCtx(String name, ChainHandler handler) {
        super(name);
        this.handler = handler;
    }

    @Override
    public ChainHandler getChainHandler() {
        return handler;
    }
}
