/*
 * Adapts raw WebSocket callbacks to the IWsListener held by a TtsWebSocketProtocolParser. Text
 * frames go through the parser's parser field, and results pass on to the listener. A reply with
 * status 2 sets the shared finished flag. Server error codes, an early closing and transport
 * failures are reported through notifyError, but only while finished is false. Once the last
 * result has arrived or the parser has been destroyed, later failures are dropped, leaving only a
 * log line.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.net.IWebSocketListener;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLException;

/**
 * 处理tts websocket连接的回调
 */

public final class TtsWebSocketCallListener implements IWebSocketListener {

    public final TtsWebSocketProtocolParser protocol;

    public TtsWebSocketCallListener(TtsWebSocketProtocolParser asrWebSocketProtocolParser) {
        this.protocol = asrWebSocketProtocolParser;
    }

    @Override
    public final void onOpen() {
        LogUtil.v("TtsWebSocketProtocolParser", "onOpen");
        if (this.protocol.listener != null) {
            this.protocol.listener.onOpen();
        }
    }

    @Override
    public final void onMessage(byte[] bytes) {

    }

    @Override
    public final void onMessage(String text) {
        LogUtil.d("TtsWebSocketProtocolParser", "ws onMessage: " + text);
        if (this.protocol.parser != null) {
            // A null parse result is only logged, and the listener hears nothing for that frame.
            TtsResult ttsResult = this.protocol.parser.parse(text);
            if (ttsResult == null) {
                LogUtil.e("TtsWebSocketProtocolParser", "parser message error");
            } else {
                if (ttsResult.errorCode != 0) {
                    if (!protocol.finished.get()) {
                        TtsWebSocketProtocolParser.notifyError(protocol, null, new ServerRemoteException(ttsResult.errorCode, ttsResult.errorMsg));
                    } else {
                        LogUtil.w("TtsWebSocketProtocolParser", "has finished receive error msg");
                    }

                } else {
                    // finished is set before the listener sees this result, so a close or failure
                    // raised while the listener handles it is not reported as an error. data is
                    // read without a null check, so the parser must attach data to every zero-code
                    // result.
                    if (ttsResult.data.status == 2) {
                        LogUtil.i("TtsWebSocketProtocolParser", "isLast true set finished flag");
                        protocol.finished.set(true);
                    }

                    if (this.protocol.listener != null) {
                        this.protocol.listener.onMessage(ttsResult);
                    }

                }
            }
        }
    }

    @Override
    public final void onClosing(int code, String reason) {
        LogUtil.d("TtsWebSocketProtocolParser", "onClosing " + " code =" + code + "reason =" + reason);
        // Closing before the last result is reported as a network error with code 15103; after the
        // last result, closing is silent.
        if (!protocol.finished.get()) {
            TtsWebSocketProtocolParser.notifyError(protocol, new VivoNetException(15103, "webSocket OnClosing，webSocket code=" + code + " reason =" + reason), null);
        }
    }

    @Override
    public final void onClosed(int code, String reason) {
        LogUtil.i("TtsWebSocketProtocolParser", "onClose code =" + code + " reason=" + reason);
        // onClosed always reaches the listener, whether or not finished is set.
        if (this.protocol.listener != null) {
            this.protocol.listener.onClosed();
        }
    }

    @Override
    public final void onFailure(Throwable t, int respCode, String responseMsg) {
        if (!protocol.finished.get()) {
            // 15102 is the fallback for a null throwable or an unmatched type. IOException is
            // tested last because the four other types are its subclasses and would otherwise take
            // its code.
            int code = 15102;
            if (t != null) {
                if (t instanceof UnknownHostException) {
                    if ((t.getCause() instanceof TimeoutException)) {
                        // create tcp 自然超时
                        code = 15105;
                    } else {
                        //Dns解析失败，网络不可用
                        code = 15106;
                    }
                } else if (t instanceof ProtocolException) {
                    code = 15107;
                } else if (t instanceof SSLException) {
                    code = 15108;
                } else if (t instanceof SocketTimeoutException) {
                    code = 15110;
                } else if (t instanceof IOException) {
                    code = 15109;
                }
            }
            StringBuilder  builder = new StringBuilder("websocket onFailed ");

            if (t != null) {
                builder.append(" throwable ").append(TextUtils.isEmpty(t.getMessage()) ? t.toString() : t.getMessage());
                LogUtil.e("TtsWebSocketProtocolParser", Arrays.toString(t.getStackTrace()));
            }
            builder.append(" respCode ").append(respCode).append(" responseMsg ").append(responseMsg);
            TtsWebSocketProtocolParser.notifyError(protocol, new VivoNetException(code, builder.toString()), null);
        }
    }
}
