/*
 * A named link in a singly linked handler chain: process forwards a non-empty event and its
 * argument to the next link's ChainHandler and returns this link.
 */
package com.vivo.speechsdk.core.internal.chain;

import android.text.TextUtils;

public abstract class AbstractHandlerCtx implements ChainHandler.HandlerCtx {
    public final String name;
    public AbstractHandlerCtx next;

    public AbstractHandlerCtx(String name) {
        this.name = name;
    }

    /**
     * Returns null here, so a next link that does not override this method is skipped silently.
     */
    @Override
    public ChainHandler getChainHandler() {
        return null;
    }

    public String getName() {
        return name;
    }

    @Override
    public ChainHandler.HandlerCtx process(String event, Object args) {
        if (!TextUtils.isEmpty(event)) {
            AbstractHandlerCtx handlerCtx = next;
            if (handlerCtx != null && handlerCtx.getChainHandler() != null) {
                handlerCtx.getChainHandler().handle(handlerCtx, event, args);
            }
        }
        return this;
    }
}
