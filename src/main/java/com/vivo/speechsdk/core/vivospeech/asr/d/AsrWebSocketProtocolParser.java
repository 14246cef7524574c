/*
 * Runs one LASR, ASR or NLU request over a WebSocket and reports its events to an IWsListener.
 * startConnection builds a socket listener that turns each server JSON message into a WsResult,
 * WsAsrResult, WsLasrResult or WsNluResult, then creates a WebSocketCall whose connections are
 * AsrWebSocketConnections carrying the request mode and ping interval, and starts it. The sending
 * methods forward start JSON, audio bytes and the end marker to that call, and destroy detaches
 * the listener and releases the call. The finished flag records that the server has ended the
 * request, normally or with an error, so a later close or failure is not reported as an error and
 * destroy can pass that fact on.
 */
package com.vivo.speechsdk.core.vivospeech.asr.d;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.BbklogReceiver;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.net.IWebSocketListener;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketCall;
import com.vivo.speechsdk.core.vivospeech.net.WebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

import java.io.IOException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class AsrWebSocketProtocolParser {

    private final static String LOG_TAG = "AsrWebSocketProtocolParserV2";

    public final String url;
    public final long requestId;

    /**
     * Set inside the message callbacks and read by onClosing, onFailure and destroy; nothing here
     * clears it, so each instance serves one request.
     */
    public AtomicBoolean finished = new AtomicBoolean(false);
    public WebSocketCall webSocketCall;
    public IWsListener listener;
    public boolean keepAlive;
    public int requestMode = AsrProtocolKeys.MODE_ASR;
    /**
     * Cleared in createConnection, so it stays true until the WebSocketCall asks this parser to
     * build a new connection.
     */
    public boolean fresh = true;

    //心跳间隔
    public int pingInterval;

    //请求发送的音频数据包数量
    public int byteDataCount = 0;

    public AsrWebSocketProtocolParser(long requestId, String url, int requestMode, int pingInterval, boolean keepAlive, IWsListener listener) {
        this.requestId = requestId;
        this.url = url;
        this.listener = listener;
        this.keepAlive = keepAlive;
        this.requestMode = requestMode;
        this.pingInterval = pingInterval;
        new AsrResultParser();
        if (this.requestMode == AsrProtocolKeys.MODE_NLU) {
            new NluParser();
        }
        if (this.requestMode == AsrProtocolKeys.MODE_LASR) {
            new LasrParser();
        }
    }

    /**
     * 建立连接
     */
    public synchronized void startConnection() {
        LogUtil.d(LOG_TAG, "start new WebSocketCall");
        IWebSocketListener webSocketListener = new IWebSocketListener() {
            @Override
            public void onOpen() {
                LogUtil.i(LOG_TAG, "onOpen");
                notifyOpen();
            }

            @Override
            public void onMessage(String messageText) {

                // The message is parsed once here only for the log, so the recognized text can be
                // masked; the real message is parsed again below, so results keep the real text,
                // and a non-JSON message is logged as it came.
                if (BbklogReceiver.getInstance().isBbklogOn()) {
                    StringBuilder msg = new StringBuilder("ws onMessage : ");
                    String logText = messageText;
                    try {
                        JSONObject jsonObj = new JSONObject(messageText);
                        String action = jsonObj.optString("action");
                        if ("result".equals(action)) {
                            JSONObject data = jsonObj.optJSONObject("data");
                            if (data != null && data.has("text")) {
                                // 日志中隐藏识别文本
                                data.put("text", "XXXXXXXX");
                            }
                        }
                        logText = jsonObj.toString();
                    } catch (JSONException e) {
                    }
                    msg.append(logText);
                    LogUtil.d(LOG_TAG,  msg.toString());
                } else {
                    LogUtil.d(LOG_TAG, "ws onMessage ");
                }

                try {
                    JSONObject jsonObject = new JSONObject(messageText);
                    String action = jsonObject.optString("action");
                    String type = jsonObject.optString("type");
                    int code = jsonObject.optInt("code");
                    String desc = jsonObject.optString("desc");
                    String sid = jsonObject.optString("sid");
                    boolean isFinish = jsonObject.optBoolean("is_finish");

                    // Example: {"action":"result","type":"asr","data":{"is_last":true}} in
                    // MODE_ASR yields a WsAsrResult and sets finished; the same message in
                    // MODE_NLU is delivered but does not finish, since that request ends with its
                    // nlu message.
                    if ("started".equals(action)) {
                        int vadCode = jsonObject.optInt("vad_code");
                        WsResult wsResult = new WsResult(action, code, type, desc, sid, isFinish, vadCode);
                        LogUtil.i(LOG_TAG, "start msg = " + jsonObject.toString());
                        notifyMessage(wsResult);
                    } else if ("error".equals(action)) {
                        // finished is set before the error is reported so the close that follows
                        // is not reported a second time through onClosing or onFailure.
                        finished.set(true);
                        notifyError(null, new ServerRemoteException(code, "server error code=" + code + " desc=" + desc));
                        LogUtil.i(LOG_TAG, "server error msg = " + jsonObject.toString());
                    } else if ("result".equals(action)) {
                        String dataJson = jsonObject.optString("data");
                        if ("asr".equals(type)) {
                            // LASR results end the request only when the message code equals
                            // CODE_FINISH, 9.
                            if (requestMode == AsrProtocolKeys.MODE_LASR) {
                                WsLasrResult.LasrData lasrDataBean = LasrParser.parseLasr(dataJson);
                                WsLasrResult lsarResult = new WsLasrResult(action, code, type, desc, sid, lasrDataBean);
                                notifyMessage(lsarResult);
                                if (code == AsrProtocolKeys.CODE_FINISH) {
                                    finished.set(true);
                                }
                            } else {
                                // A payload that fails to parse still reaches the listener with
                                // null data, and then never sets finished.
                                WsAsrResult.AsrData dataBean = AsrResultParser.parseAsr(dataJson);
                                int vadCode = jsonObject.optInt("vad_code");
                                WsAsrResult wsResult = new WsAsrResult(action, code, type, desc, sid, isFinish, vadCode, dataBean);
                                notifyMessage(wsResult);
                                if (requestMode == AsrProtocolKeys.MODE_ASR && dataBean != null && dataBean.isLast()) {
                                    finished.set(true);
                                }
                            }
                        }
                        if ("nlu".equals(type)) {
                            WsNluResult.NluData dataBean = NluParser.parseNlu(dataJson);
                            WsNluResult wsResult = new WsNluResult(action, code, type, desc, sid, isFinish, dataBean);
                            notifyMessage(wsResult);
                            // Any nlu result ends the request, whether or not its is_last is true.
                            finished.set(true);
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.e(LOG_TAG, "onMessage", e);
                }

            }

            @Override
            public void onMessage(byte[] data) {

            }

            @Override
            public void onClosing(int code, String reason) {
                LogUtil.w(LOG_TAG, "onClosing  code =" + code + "reason =" + reason);
                // A close that starts before the server finished the request is reported as error
                // 15103.
                if (!finished.get()) {
                    notifyError(new VivoNetException(15103, "webSocket OnClosing，webSocket code=" + code + " reason =" + reason), null);
                }
            }

            @Override
            public void onClosed(int code, String reason) {
                LogUtil.i(LOG_TAG, "onClose code =" + code + " reason=" + reason);
                notifyClosed();
            }

            @Override
            public void onFailure(Throwable t, int respCode, String responseMsg) {
                // Failures after finished are dropped. The checks run from the most specific type
                // down because UnknownHostException, ProtocolException, SSLException and
                // SocketTimeoutException all extend IOException; a SocketTimeoutException maps to
                // 15110, not 15109, and a null or non-IO throwable keeps 15102.
                if (!finished.get()) {
                    int errorCode = 15102;
                    if (t != null) {
                        if (t instanceof UnknownHostException) {
                            if (t.getCause() instanceof TimeoutException) {
                                errorCode = 15105;
                            } else {
                                errorCode = 15106;
                            }
                        } else if (t instanceof ProtocolException) {
                            errorCode = 15107;
                        } else if (t instanceof SSLException) {
                            errorCode = 15108;
                        } else if (t instanceof SocketTimeoutException) {
                            errorCode = 15110;
                        } else if (t instanceof IOException) {
                            errorCode = 15109;
                        }
                    }
                    StringBuilder msg = new StringBuilder().append("websocket onFailed ");
                    if (t != null) {
                        msg.append(" throwable ").append(TextUtils.isEmpty(t.getMessage()) ? t.toString() : t.getMessage());
                        LogUtil.e(LOG_TAG, Arrays.toString(t.getStackTrace()));
                    }
                    msg.append(" respCode ").append(respCode).append(" responseMsg ").append(responseMsg);
                    LogUtil.e(LOG_TAG, "errorCode：" + errorCode + "\n" + "throwableMsg：" + msg.toString());
                    notifyError(new VivoNetException(errorCode, msg.toString()), null);
                }
            }
        };

        webSocketCall = new WebSocketCall(requestId, url, webSocketListener) {
            @Override
            public final WebSocketConnection createConnection(String url) {
                // Every connection this call builds is an AsrWebSocketConnection whose headers
                // carry the VivoAsrSpeechCore.getVaid value as imei and the request mode.
                fresh = false;
                HashMap<String, String> headerListMap = new HashMap<>();
                headerListMap.put("imei", VivoAsrSpeechCore.getVaid());
                headerListMap.put("mode", String.valueOf(requestMode));
                return new AsrWebSocketConnection(url, headerListMap);
            }
        };
        // mode is set before start because handleMessageEvent reads it to decide when the request
        // is over, and its default 0 equals MODE_LASR.
        AsrWebSocketConnection conn = (AsrWebSocketConnection) webSocketCall.getConnection();
        conn.mode = requestMode;
        conn.setPingInterval(pingInterval);
        LogUtil.d(LOG_TAG, "start mRequestMode = " + requestMode + " mPingInterval = " + pingInterval);
        webSocketCall.start();
    }

    public synchronized boolean isFresh() {
        return fresh;
    }

    /**
     * 发送结束协议
     */
    public synchronized void sendEnd() {
        LogUtil.i(LOG_TAG, "sendEndProtocol");
        // The end marker goes out as a binary frame through sendByteData, so it is counted in
        // byteDataCount and dropped after destroy.
        sendByteData("--end--".getBytes());
    }

    /**
     * 销毁协议
     */
    public synchronized void destroy() {
        LogUtil.i(LOG_TAG, "destroy has byteData cnt =" + byteDataCount);
        // Nulling the listener first, under the same lock the notify methods take, stops any
        // callback that arrives later from reaching the caller.
        this.listener = null;
        if (webSocketCall != null) {
            if (keepAlive) {
                LogUtil.i(LOG_TAG, "destroy by json protocol");
                // With keepAlive the call is told whether the server finished the request;
                // otherwise both arguments are true.
                webSocketCall.destroy(finished.get());
            } else {
                LogUtil.i(LOG_TAG, "destroy reason KeepAliveEnable | " + keepAlive);
                webSocketCall.destroy(true, true);
            }
            webSocketCall = null;
        }
    }

    public synchronized void sendByteData(byte[] data) {
        if (webSocketCall != null) {
            byteDataCount++;
            webSocketCall.sendByteData(data);
        }
    }

    public synchronized void sendStartProtocol(Bundle bundle) {
        LogUtil.i(LOG_TAG, "sendStartProtocol");
        // If the start JSON cannot be built, buildStartParams returns an empty string and that is
        // what gets sent.
        String params = AsrWebSocketUtils.buildStartParams(bundle);
        sendText(params);
    }

    public synchronized void sendText(String text) {
        if (webSocketCall != null) {
            webSocketCall.sendText(text);
        }
    }

    /**
     * Each notify method holds this parser's lock while calling the listener and does nothing once
     * destroy has cleared it.
     */
    public synchronized void notifyOpen() {
        if (listener != null) {
            listener.onOpen();
        }
    }

    public synchronized void notifyClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }

    public synchronized void notifyError(VivoNetException e, ServerRemoteException serverRemoteException) {
        if (listener != null) {
            listener.onError(e, serverRemoteException);
        }
    }

    public synchronized void notifyMessage(AbsWsMsgResult result) {
        if (listener != null) {
            listener.onMessage(result);
        }
    }
}
