/*
 * Holds back synthesized audio until playback begins, then posts it to the chain's Android Handler
 * as message 5, in the order it arrived. START clears the playing flag, PLAY sets it and drains
 * the queue, each audio event either goes out at once or waits in pendingAudio, and CLOSE empties
 * the queue. Socket exceptions are posted as message 8, and every event is then passed on to the
 * next link.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.os.Message;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.concurrent.ConcurrentLinkedDeque;

public final class ChannelEventHandler extends ChannelHandlerBase {

    /**
     * Volatile so that each handle call, whatever thread it runs on, sees the latest START or
     * PLAY.
     */
    public volatile boolean playing = false;
    public volatile ConcurrentLinkedDeque<Object> pendingAudio = new ConcurrentLinkedDeque<>();

    public ChannelEventHandler(TtsChannelChain chain) {
        super(chain);
    }


    /**
     * Drops the chunk silently when the channel or its Handler is gone, for example after the
     * player has released the channel.
     */
    public final void postAudio(Object audio) {
        if (getHandler() != null) {
            Message msg = new Message();
            msg.obj = audio;
            msg.what = 5;
            getHandler().sendMessage(msg);
        }
    }

    /**
     * Polls until the queue is empty, so chunks leave oldest first; a null poll also ends the loop
     * if another thread empties the queue first.
     */
    public final void flushPendingAudio() {
        if (pendingAudio == null || pendingAudio.isEmpty()) {
            return;
        }
        while (true) {
            Object audio = pendingAudio.poll();
            if (audio == null) {
                return;
            } else {
                postAudio(audio);
            }
        }
    }

    @Override
    public void handle(HandlerCtx ctx, String event, Object obj) throws RuntimeException {
        LogUtil.i("ChannelEventHandler", "ChannelEventHandler handle event = " + event);
        if (TtsChannelChain.EVENT_START.equals(event)) {
            this.playing = false;
        } else if (TtsChannelChain.EVENT_PLAY.equals(event)) {
            this.playing = true;
            flushPendingAudio();
        } else if (TtsChannelChain.EVENT_WS_AUDIO_DATA.equals(event)) {
            if (playing) {
                // Queued chunks go out before this one so that the Handler receives audio in
                // arrival order.
                flushPendingAudio();
                postAudio(obj);
            } else {
                pendingAudio.add(obj);
                // PLAY may have flushed between the check above and the add.
                if (playing) {
                    flushPendingAudio();
                }
            }
        } else if (TtsChannelChain.EVENT_WS_EXCEPTION.equals(event)) {
            if (getHandler() != null) {
                Message msg = new Message();
                msg.obj = obj;
                msg.what = 8;
                getHandler().sendMessage(msg);
            }
        } else if (TtsChannelChain.EVENT_CLOSE.equals(event)) {
            pendingAudio.clear();
        }
        ctx.process(event, obj);
    }
}
