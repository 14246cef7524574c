/*
 * Holds the state of one synthesis request shared by its TtsWebSocketCall and
 * TtsWebSocketCallListener: the ids, the WebSocketCall, the result parser, the outgoing
 * IWsListener and the finished flag. Requests are built from a Bundle and text and sent through
 * the call. destroy marks the request finished and releases the call. Sending and destroying are
 * synchronized on this object, so a send cannot run while destroy is clearing call.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketCall;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.net.ResultParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * websocket数据协议处理
 */

public final class TtsWebSocketProtocolParser {

    public boolean jsonProtocol;
    /**
     * Written by TtsWebSocketCall: false when the call's connection was not yet connected.
     */
    public boolean reuseConnection = true;

    public final long reqId;
    public final String sessionId;

    public WebSocketCall call;
    public IWsListener listener;
    public ResultParser<TtsResult> parser;


    public int protocolVersion;
    /**
     * Set by a status-2 result or by destroy; while it is true, the call listener reports no
     * further errors.
     */
    public AtomicBoolean finished = new AtomicBoolean(false);

    public TtsWebSocketProtocolParser(long reqId, String sessionId, ResultParser parser, int protocolVersion, boolean jsonProtocol, IWsListener listener) {
        this.listener = listener;
        this.reqId = reqId;
        this.sessionId = sessionId;
        this.parser = parser;
        this.jsonProtocol = jsonProtocol;
        this.protocolVersion = protocolVersion;
    }

    public final synchronized void sendTtsText(Bundle req, String text) {
        LogUtil.i("TtsWebSocketProtocolParser", "sendTtsText reqId = " + reqId);
        // The built request also carries reqId. Nothing is sent while call is null.
        String ifytekProtocolRequest = TtsWebSocketProtocolRequest.build(req, text, reqId);
        sendText(ifytekProtocolRequest);
    }

    public final synchronized void sendText(String text) {
        WebSocketCall webSocketCall = this.call;
        if (webSocketCall != null) {
            webSocketCall.sendText(text);
        }
    }


    /**
     * @param endConn      是否结束会话
     * @param celConnCheck 是否取消连接
     */
    public final synchronized void destroy(boolean endConn, boolean celConnCheck) {
        LogUtil.i("TtsWebSocketProtocolParser", "destroy endSession = " + endConn + " isCancelConn = " + celConnCheck);

        //标记结束，之后的错误不再回调
        finished.set(true);
        if (call != null) {
            // Only the JSON protocol passes on the caller's flags; otherwise the call is always
            // destroyed with both flags true.
            if (jsonProtocol) {
                LogUtil.i("TtsWebSocketProtocolParser", "destroy by json protocol");
                call.destroy(endConn, celConnCheck);
            } else {
                LogUtil.i("TtsWebSocketProtocolParser", "destroy reason KeepAliveEnable | " + jsonProtocol);
                call.destroy(true, true);
            }
            // Clearing call turns later sends into no-ops, and a repeated destroy then only sets
            // finished again.
            call = null;
        }
    }

    /**
     * The listener is read once into a local. Either exception may be null, and the call listener
     * always passes exactly one.
     */
    public static void notifyError(TtsWebSocketProtocolParser protocol, final VivoNetException netException, final ServerRemoteException serverRemoteException) {
        final IWsListener wsListener = protocol.listener;
        if (wsListener != null) {
            wsListener.onError(netException, serverRemoteException);
        }
    }

}
