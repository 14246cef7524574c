/*
 * Linked node of an event chain; fireEvent ignores an empty event and hands it only to the next
 * node's handler.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

import android.text.TextUtils;

public abstract class AbstractChannelHandlerContext implements ChannelHandler.ChannelHandlerContext {

    public AbstractChannelHandlerContext(String name) {

    }

    public AbstractChannelHandlerContext next;

    @Override
    public ChannelHandler getHandler() {
        return null;
    }

    @Override
    public final ChannelHandler.ChannelHandlerContext fireEvent(String event, Object data) throws RuntimeException {
        if (!TextUtils.isEmpty(event)) {
            AbstractChannelHandlerContext next = this.next;
            // 只交给下一个节点的Handler处理，由其决定是否继续传递
            if (next != null && next.getHandler() != null) {
                // The handler gets next as its context, so its own ctx.fireEvent moves the event
                // one node on; a next node without a handler stops the event.
                next.getHandler().handleEvent(next, event, data);
            }
        }
        return this;

    }

}
