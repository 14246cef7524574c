/*
 * Chain of handler contexts behind a fixed head node. addFirst links each new handler directly
 * after the head, so the handler added last is the first to get an event. fireEvent starts at the
 * head only while state is 1 and the head still exists; disable and destroy stop further delivery.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;

/**
 * <p>
 * 识别通道实现，串联所有的Handler。
 * <p>
 *
 */
public final class ChannelPipeline implements ChannelChain2 {
    // 1 代表可用，2 代表已禁用
    public volatile int state = 1;
    public AbstractChannelHandlerContext head;

    public ChannelPipeline() {
        head = new HeadContext();
    }

    @Override
    public final ChannelChain2 addFirst(String name, ChannelHandler handler) {
        LogUtil.d("RealChannelChain", "addFirst Handler name =" + name);
        if (!TextUtils.isEmpty(name)) {
            AbstractChannelHandlerContext ctx = new DefaultChannelHandlerContext(name, handler);
            // Example: adding A then B gives head, B, A.
            ctx.next = head.next;
            head.next = ctx;
        }
        return this;
    }

    @Override
    public final ChannelChain2 fireEvent(String event, Object data) {
        // The lock is the class object, shared by every pipeline instance, and destroy takes the
        // same lock, so it waits for any event in flight.
        synchronized (ChannelPipeline.class) {
            if (!TextUtils.isEmpty(event) && state == 1 && head != null) {
                //传递回调事件
                head.fireEvent(event, data);
            }
            return this;
        }
    }

    /**
     * disable 当前的Channel
     */
    public final synchronized void disable() {
        // This takes the instance lock rather than the class lock; the volatile state makes the
        // change visible to fireEvent.
        state = 2;
    }

    public final void destroy() {
        synchronized (ChannelPipeline.class) {
            head.next = null;
            head = null;
        }
    }


    public final static class HeadContext extends DefaultChannelHandlerContext {

        public HeadContext() {
            super("HEAD", null);
        }


    }
}
