/*
 * Acts as the recognition pipeline's socket stage: a start event opens an AsrWebSocketClient and
 * handshakes, PCM events send audio, a stop event finishes the audio and may arm a timeout, and a
 * close event releases the client. Socket callbacks come back through wsListener and are posted as
 * AsrMessageThread messages. Events are handled under the instance lock and then passed on through
 * the context.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.asr.AsrRecognizer;
import com.vivo.speechsdk.core.vivospeech.asr.c.AsrMessageThread;
import com.vivo.speechsdk.core.vivospeech.net.ISpeechWsListener;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

/**
 * The last stage of the recognition pipeline: it runs the recognition socket (AsrWebSocketClient)
 * and turns its events into the recognizer's messages.
 */
public final class WebSocketChainHandler implements ChannelHandler {
    private static final String TAG = "WebSocketChainHandler";

    /**
     * The recognition server's address (scheme://host:port/path). The setting of that name (a
     * system property) overrides the built-in endpoint, e.g. to point at a local server.
     */
    public static final String ASR_URL_PROPERTY = "speechsdk.asr.url";

    public final long requestId;
    public final int recognizeMode;
    public final String wsTimeoutParam;
    public final Bundle params;
    /**
     * Set on start and cleared on close; audio and stop events are ignored while it is null.
     */
    public AsrWebSocketClient client;
    /**
     * Guards MSG_WS_CLOSED so it is sent at most once per handler; nothing resets it.
     */
    public boolean closed;

    public WebSocketChainHandler(long requestId, int recognizeMode, String wsTimeoutParam, Bundle params) {
        this.requestId = requestId;
        this.recognizeMode = recognizeMode;
        this.wsTimeoutParam = wsTimeoutParam;
        this.params = params;
    }

    public static String getBaseUrl() {
        // Returns an empty string when the property is unset, and that value goes to the client as
        // it is.
        return System.getProperty(ASR_URL_PROPERTY, "");
    }

    @Override
    public void handleEvent(ChannelHandlerContext ctx, String event, Object data) {
        // The lock is released before the event is forwarded, so later stages do not run under it;
        // every event, known or not, is forwarded.
        synchronized (this) {
            if (AsrRecognizer.EVENT_RECOGNIZE_START.equals(event)) {
                // The field is assigned before the handshake, so wsListener callbacks can already
                // read it.
                client = new AsrWebSocketClient(requestId, recognizeMode, getBaseUrl(), params, wsListener);
                try {
                    client.handShake();
                } catch (VivoNetException e) {
                    AsrMessageThread.sendMessage(AsrRecognizer.MSG_ERROR_9, e);
                }
            } else if (AsrRecognizer.EVENT_RECOGNIZE_PROCESS_PCM_DATA.equals(event)) {
                if (client != null && data instanceof byte[]) {
                    client.sendAudio((byte[]) data);
                }
            } else if (AsrRecognizer.EVENT_ASR_STOP.equals(event)) {
                if (client != null) {
                    client.finishAudio();
                    // Only a positive key_asr_timeout arms the timer, and a missing key reads as
                    // 0; with 3000, MSG_ASR_TIMEOUT is posted with a delay of 3000 unless a final
                    // result or close removes it.
                    int timeout = params.getInt("key_asr_timeout", 0);
                    if (timeout > 0) {
                        AsrMessageThread.sendDelayedMessage(AsrRecognizer.MSG_ASR_TIMEOUT, timeout);
                    }
                }
            } else if (AsrRecognizer.EVENT_RECOGNIZE_CLOSE.equals(event)) {
                // Close cancels any pending timeout first so it cannot fire after the session
                // ends.
                AsrMessageThread.removeMessages(AsrRecognizer.MSG_ASR_TIMEOUT);
                if (client != null) {
                    client.release();
                    client = null;
                } else {
                    notifyClosed();
                }
            }
        }
        ctx.fireEvent(event, data);
    }

    private synchronized void notifyClosed() {
        if (!closed) {
            closed = true;
            AsrMessageThread.sendMessage(AsrRecognizer.MSG_WS_CLOSED);
        }
    }

    public final ISpeechWsListener wsListener = new ISpeechWsListener() {
        @Override
        public void onHandshakeSuccess(WsResult result) {
            // The field is read once into a local, so the checks below see one client even if
            // close clears the field meanwhile.
            AsrWebSocketClient c = client;
            // A session on a pooled socket never created a connection of its own.
            boolean reused = c != null && c.wsClient != null && c.wsClient.isFresh();
            // The message code is 1 when the client's socket reports isFresh() and 0 otherwise,
            // with the handshake result attached.
            AsrMessageThread.sendMessageWithArg(reused ? 1 : 0, result);
        }

        @Override
        public void onAsrResult(WsAsrResult result) {
            // A final result cancels the timeout armed by the stop event.
            if (result.getData() != null && result.getData().isLast()) {
                AsrMessageThread.removeMessages(AsrRecognizer.MSG_ASR_TIMEOUT);
            }
            AsrMessageThread.sendMessage(AsrRecognizer.MSG_ASR_RESULT, result);
        }

        @Override
        public void onTtsResult(WsTtsResult result) {
            LogUtil.w(TAG, "tts result on asr socket ignored");
        }

        @Override
        public void onNluResult(WsNluResult result) {
            AsrMessageThread.sendMessage(AsrRecognizer.MSG_NLU_RESULT, result);
        }

        @Override
        public void onLasrResult(WsLasrResult result) {
            AsrMessageThread.sendMessage(AsrRecognizer.MSG_LASR_RESULT, result);
        }

        @Override
        public void onError(VivoNetException netException, ServerRemoteException serverException) {
            // When both are given, the network exception is the one sent.
            AsrMessageThread.sendMessage(AsrRecognizer.MSG_ERROR_9, netException != null ? netException : serverException);
        }

        @Override
        public void onClosed() {
            notifyClosed();
        }
    };
}
