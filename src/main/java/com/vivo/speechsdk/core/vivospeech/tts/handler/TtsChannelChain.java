/*
 * Keeps a singly linked list of handler contexts behind a fixed head and pushes named TTS events
 * through it. Handlers are inserted right after the head, fireProcess hands each event to the head
 * while the chain is running, and release stops the chain and unlinks every handler. Handlers
 * reach eventHandler and playPercent through ChannelHandlerBase. All three operations lock on the
 * class object, so they are serialized across every chain instance.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.os.Handler;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.chain.AbstractHandlerCtx;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.internal.chain.ChannelChain;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;

public class TtsChannelChain implements ChannelChain {

    private static final String TAG = "TtsChannelChain";

    private static final int STATE_RUNNING = 1;
    private static final int STATE_STOP = 2;

    public static final String EVENT_START = "event_tts_start";
    public static final String EVENT_WS_HANDSHAKE_SUCCESS = "event_tts_ws_handshake_success";
    public static final String EVENT_WS_AUDIO_DATA = "event_tts_ws_audio_data";
    public static final String EVENT_WS_EXCEPTION = "event_tts_ws_exception";
    public static final String EVENT_CLOSE = "event_tts_close";
    public static final String EVENT_PLAY = "event_tts_play";
    public static final String EVENT_USER_PAUSE = "event_tts_user_pause";
    public static final String EVENT_USER_RESUME = "event_tts_user_resume";
    public static final String EVENT_USER_STOP = "event_tts_user_stop";

    public Handler eventHandler;

    public String sessionId;

    public SpeechRequest request;
    /**
     * Starts out running; release sets it to stop for good, after which fireProcess ignores every
     * event.
     */
    public volatile int state = STATE_RUNNING;
    public AbstractHandlerCtx headCtx = new HeadHandlerCtx();

    /**
     * Written by handlers through ChannelHandlerBase.setPlayPercent.
     */
    public int playPercent;

    public TtsChannelChain(Handler handler, String sessionId,SpeechRequest request) {
        this.eventHandler = handler;
        this.sessionId = sessionId;
        this.request = request;
    }

    /**
     * Leaves request null.
     */
    public TtsChannelChain(Handler handler, String sessionId) {
        this.eventHandler = handler;
        this.sessionId = sessionId;
    }

    public final void release() {
        synchronized (TtsChannelChain.class) {
            this.state = STATE_STOP;
            if (headCtx != null) {
                // Cutting the head's link drops every handler context from the chain.
                headCtx.next = null;
                headCtx = null;
            }
        }
    }

    /**
     * Inserts just after the head, so the handler added last runs first: addFirst(A) then
     * addFirst(B) gives HEAD, B, A. A null handler or an empty name is ignored.
     */
    @Override
    public ChannelChain addFirst(String name, ChainHandler handler) {
        LogUtil.d(TAG, "addFirst Handler name =" + name);
        synchronized (TtsChannelChain.class) {
            if (handler == null || TextUtils.isEmpty(name)) {
                return this;
            }
            AbstractHandlerCtx nextCtx = new ChainHandlerCtx(name, handler);
            nextCtx.next = headCtx.next;
            headCtx.next = nextCtx;
            return this;
        }
    }

    @Override
    public ChannelChain fireProcess(String event, Object data) {
        synchronized (TtsChannelChain.class) {
            LogUtil.d(TAG, "fireProcess event==" + event);
            // Empty event names, and any event after release, are dropped without reaching a
            // handler.
            if (TextUtils.isEmpty(event) || state != STATE_RUNNING)
                return this;
            if (headCtx != null) {
                headCtx.process(event, data);
            }
            return this;
        }
    }

    public static final class HeadHandlerCtx extends ChainHandlerCtx {

        public HeadHandlerCtx() {
            super("HEAD", null);
        }
    }

}
