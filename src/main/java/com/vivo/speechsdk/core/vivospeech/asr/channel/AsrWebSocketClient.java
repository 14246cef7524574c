/*
 * Streams recognition audio over a websocket session whose phase moves from hand shake to start,
 * PCM data and end. handShake builds the connection URL, creates the protocol parser with a
 * callback that forwards open, close, error and result messages to the listener, and starts
 * connecting. Audio sent before the connection opens is queued in audioCache and flushed once the
 * start protocol has gone out. finishAudio and release end the stream according to the phase, and
 * release also reports handshake time, first-result time and the last error to DataTracker.
 */
package com.vivo.speechsdk.core.vivospeech.asr.channel;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.vivospeech.asr.BaseNetWorkUtils;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asr.d.AsrWebSocketProtocolParser;
import com.vivo.speechsdk.core.vivospeech.net.ISpeechWsListener;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsTtsResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedDeque;

/**
 * <p>
 * websocket client
 *
 */
public final class AsrWebSocketClient {
    /**
     * Receives all session callbacks; release calls onClosed on it and then nulls it, so later
     * parser callbacks reach no listener.
     */
    public ISpeechWsListener listener;
    public final long sessionId;
    public final int timeout;
    public final String baseUrl;
    public Bundle extras;
    /**
     * Audio chunks kept in arrival order while the phase is hand shake; sendAudio and onConnected
     * drain it front first.
     */
    public ConcurrentLinkedDeque<byte[]> audioCache;

    public final static String PHASE_HAND_SHAKE = "phase_hand_shake";
    public final static String PHASE_START = "phase_start";
    public final static String PHASE_PCM_DATA = "phase_pcm_data";
    public final static String PHASE_END = "phase_end";


    /**
     * Holds one of the four PHASE_ constants, or null before handShake; it is volatile and is also
     * written under the instance lock.
     */
    public volatile String phase;
    /**
     * Server session id from the "started" message; it stays null in the release report if that
     * message never arrives.
     */
    public String sid;
    /**
     * Taken right after startConnection returns; both durations in the release report are measured
     * from it.
     */
    public long handShakeStartTime;
    public long handShakeTime;
    /**
     * Time of the first "result" message; 0 means none has arrived yet, so only the first result
     * is recorded.
     */
    public long firstResultTime;
    /**
     * 0 for a local network error, 1 for a server-side error or an unexpected close; it is
     * reported with errorCode in release.
     */
    public int errorType;
    public int errorCode;


    public AsrWebSocketProtocolParser wsClient;

    public AsrWebSocketClient(long sessionId, int timeout, String baseUrl, Bundle extras, ISpeechWsListener listener) {
        this.sessionId = sessionId;
        this.timeout = timeout;
        this.listener = listener;
        this.baseUrl = baseUrl;
        this.extras = extras;
        this.audioCache = new ConcurrentLinkedDeque<>();
    }

    /**
     * 开始连接服务端
     *
     * @throws VivoNetException
     */
    public final synchronized void handShake() throws VivoNetException {
        try {
            StringBuilder conn = new StringBuilder();
            String appId = extras.getString("key_appid");
            String appKey = extras.getString("key_appkey");
            // Ping interval defaults to 0 and keep-alive to true when the extras don't set them.
            int pingInterval = extras.getInt("key_ping_interval", 0);
            boolean keepAliveEnable = extras.getBoolean("key_keep_alive_enable", true);
            String handShakeBaseParams = BaseNetWorkUtils.getBaseHandShakeParams(appId, appKey);
            // A null or empty baseUrl falls back to the built-in default endpoint; either way the
            // base hand-shake query built from app id and key is appended.
            if (TextUtils.isEmpty(baseUrl)) {
                conn.append("wss://speech.example/asr/v2").append(handShakeBaseParams);
            } else {
                conn.append(baseUrl).append(handShakeBaseParams);
            }
            // These parser callbacks drive the state machine: onOpen moves on through onConnected,
            // a "started" message marks handshake success, and "result" messages go to the
            // listener by their concrete type.
            wsClient = new AsrWebSocketProtocolParser(sessionId, conn.toString(), timeout, pingInterval, keepAliveEnable, new IWsListener() {
                @Override
                public void onOpen() {
                    // 创建成功
                    LogUtil.v("AsrWebSocketClient", "WsClient onOpen");
                    onConnected();
                }

                @Override
                public void onClosing(int code, String reason) {
                    // A close outside the end phase counts as a server-side drop: when a listener
                    // is set it gets error 15103, and type 1 with that code is recorded for the
                    // release report.
                    if (!PHASE_END.equals(phase)) {
                        if (listener != null) {
                            listener.onError(new VivoNetException(15103, "webSocket正在关闭OnClosing，服务端关闭webSocket code=" + code + " reason =" + reason), null);
                            AsrWebSocketClient.this.errorType = 1;
                            AsrWebSocketClient.this.errorCode = 15103;
                        }
                    }
                }

                @Override
                public void onClosed() {
                    LogUtil.i("AsrWebSocketClient", "WsClient onClosed");
                    if (null != listener) {
                        listener.onClosed();
                    }
                }

                @Override
                public void onError(VivoNetException vivoNetException, ServerRemoteException error) {
                    if (null != listener) {
                        listener.onError(vivoNetException, error);
                    }
                    // When both are given, the local network exception wins and sets type 0; a
                    // server error alone sets type 1.
                    if (null != vivoNetException) {
                        AsrWebSocketClient.this.errorType = 0;
                        AsrWebSocketClient.this.errorCode = vivoNetException.getCode();
                    } else if (null != error) {
                        AsrWebSocketClient.this.errorType = 1;
                        AsrWebSocketClient.this.errorCode = error.getCode();
                    }
                }


                @Override
                public void onMessage(AbsWsMsgResult wsMsgResult) {
                    if (null != wsMsgResult) {
                        // Messages must be WsResult instances; the cast throws ClassCastException
                        // for any other AbsWsMsgResult.
                        WsResult wsResult = (WsResult) wsMsgResult;
                        if ("started".equals(wsResult.getAction())) {
                            if (null != listener) {
                                listener.onHandshakeSuccess(wsResult);
                            }
                            sid = wsResult.getSid();
                            // handShakeTime is taken on the server's "started" message, not on
                            // socket open, so the reported handshake duration includes the
                            // server's acknowledgement.
                            handShakeTime = SystemClock.elapsedRealtime();
                            Map<String, String> params = new HashMap<>();
                            params.put("type", "1");
                            params.put("sid", sid);
                            DataTracker.getInstance().upload("S33|10015", params);
                        } else if ("result".equals(wsResult.getAction())) {
                            if (wsMsgResult instanceof WsAsrResult) {
                                if (null != listener) {
                                    listener.onAsrResult((WsAsrResult) wsMsgResult);
                                }
                            } else if (wsMsgResult instanceof WsTtsResult) {
                                if (null != listener) {
                                    listener.onTtsResult((WsTtsResult) wsMsgResult);
                                }
                            } else if (wsMsgResult instanceof WsNluResult) {
                                if (null != listener) {
                                    listener.onNluResult((WsNluResult) wsMsgResult);
                                }
                            } else if (wsMsgResult instanceof WsLasrResult) {
                                if (null != listener) {
                                    listener.onLasrResult((WsLasrResult) wsMsgResult);
                                }
                            }
                            // This runs for any "result" message, including one whose type matches
                            // none of the four subtypes and so reaches no listener.
                            if (AsrWebSocketClient.this.firstResultTime == 0) {
                                AsrWebSocketClient.this.firstResultTime = SystemClock.elapsedRealtime();
                            }
                        }
                    }
                }
            });
            // 修改状态
            setPhase(PHASE_HAND_SHAKE);
            // The phase must already be hand shake here: onConnected acts only in that phase or in
            // end, and sendAudio queues audio meanwhile.
            wsClient.startConnection();
            LogUtil.v("AsrWebSocketClient", " ws conn =" + conn.toString());
            handShakeStartTime = SystemClock.elapsedRealtime();
            Map<String, String> params = new HashMap<>();
            params.put("type", "1");
            DataTracker.getInstance().upload("S33|10030", params);
        } catch (Exception e) {
            LogUtil.e("AsrWebSocketClient", "webSocket handShake  error e==", e);
            // Any failure, including a null extras Bundle, is rethrown as VivoNetException 30501
            // carrying the cause's message.
            throw new VivoNetException(30501, "webSocket handShake error detailMsg {" + e.getMessage() + "}");
        }
    }

    /**
     * Runs when the socket opens. In the hand shake phase it sends the start protocol, switches to
     * PCM data and then flushes queued audio, so the server sees start before any audio. If
     * finishAudio already set end during the hand shake, it sends start, the queued audio and the
     * end marker in one go, so audio finished before the connection still goes out. In any other
     * phase it does nothing.
     */
    public final synchronized void onConnected() {
        //如果当前状态为PHASE_HAND_SHAKE，才需要发送开始协议和发送先前缓存的音频数据
        if (PHASE_HAND_SHAKE.equals(getPhase())) {
            setPhase(PHASE_START);
            if (wsClient != null) {
                wsClient.sendStartProtocol(extras);
            }
            //修改当前的状态
            setPhase(PHASE_PCM_DATA);
            //都完成后，发送缓存的音频
            flushCachedAudio();
        } else if (PHASE_END.equals(getPhase())) {
            //这段代码是处理强制停止进行中的识别会话的，我们先发送开启协议，然后再发送缓存的音频数据，最后发送结束协议
            if (wsClient != null) {
                wsClient.sendStartProtocol(extras);
                //都完成后，发送缓存的音频
                flushCachedAudio();
                wsClient.sendEnd();
            }
        }
    }

    /**
     * 提供外部调用的结束会话的方法
     */
    public final synchronized void finishAudio() {
        // Mid-stream it sends the end marker and moves to end; during the hand shake it only marks
        // end and leaves the sending to onConnected; in the end phase or before handShake it does
        // nothing.
        if (PHASE_START.equals(phase) || PHASE_PCM_DATA.equals(phase)) {
            if (wsClient != null) {
                wsClient.sendEnd();
            }
            // 修改状态
            setPhase(PHASE_END);
        } else if (PHASE_HAND_SHAKE.equals(phase)) {
            //握手尚未完成，连接建立后会补发缓存音频并发送结束协议
            setPhase(PHASE_END);
        }
    }

    /**
     * 停止连接，并释放相关的资源
     */
    public final synchronized void release() {
        if (null != wsClient) {
            // The end marker is sent only while the stream is open, then the parser is destroyed;
            // the phase ends up as end in every case, so sendAudio and finishAudio send nothing
            // afterwards.
            if (PHASE_START.equals(phase) || PHASE_PCM_DATA.equals(phase)) {
                wsClient.sendEnd();
                setPhase(PHASE_END);
            }
            wsClient.destroy();
            wsClient = null;
        }
        setPhase(PHASE_END);
        if (null != audioCache) {
            // Queued audio that was never sent is discarded here, and the listener gets onClosed
            // before it is dropped.
            audioCache.clear();
            audioCache = null;
        }
        if (null != listener) {
            listener.onClosed();
            listener = null;
        }
        // Durations are relative to handShakeStartTime and clamped at zero: a start of 1000 and a
        // handshake of 1350 report 350, while a session that never got "started" keeps
        // handShakeTime 0 and reports 0 instead of a negative value.
        long handShakeDuration = handShakeTime - handShakeStartTime;
        long firstResultDuration = firstResultTime - handShakeStartTime;
        if (handShakeDuration < 0) {
            handShakeDuration = 0;
        }
        if (firstResultDuration < 0) {
            firstResultDuration = 0;
        }
        // errorType and errorCode hold the last error seen; both stay 0 when no error occurred.
        int type = errorType;
        int code = errorCode;
        Map<String, String> params = new HashMap<>();
        params.put("type", "1");
        params.put("businessName", VivoAsrSpeechCore.getBusinessName());
        params.put("sid", sid);
        params.put("handShakeDuration", String.valueOf(handShakeDuration));
        params.put("fitstResultDuration", String.valueOf(firstResultDuration));
        params.put("errorType", String.valueOf(type));
        params.put("errorCode", String.valueOf(code));

        DataTracker.getInstance().upload("S33|10031", params);
    }

    public final synchronized String getPhase() {
        return phase;
    }

    /**
     * Not synchronized itself; the callers shown here hold the instance lock. It polls front first
     * until the queue is empty, and with no parser the polled chunks are discarded.
     */
    public final void flushCachedAudio() {
        if (!audioCache.isEmpty()) {
            LogUtil.i("AsrWebSocketClient", "缓存音频队列大小 size=" + audioCache.size());
            byte[] br;
            while ((br = this.audioCache.poll()) != null) {
                if (wsClient != null) {
                    wsClient.sendByteData(br);
                }
            }
        }
    }

    /**
     * A null or empty phase is ignored and the current phase is kept.
     */
    public final synchronized void setPhase(String phase) {
        if (!TextUtils.isEmpty(phase)) {
            this.phase = phase;
        }
    }

    /**
     * 发送数据。
     *
     * @param data 音频数据。
     */
    public final synchronized void sendAudio(byte[] data) {
        // During the hand shake the chunk is queued; in start or PCM data the queue is drained
        // first so earlier chunks reach the server before this one; in end, or before handShake
        // sets any phase, the chunk is dropped with a log.
        if (PHASE_HAND_SHAKE.equals(getPhase())) {
            audioCache.add(data);
            return;
        }
        if (PHASE_START.equals(getPhase()) || PHASE_PCM_DATA.equals(getPhase())) {
            //先发送之前缓存的消息
            flushCachedAudio();
            //然后发送当前的消息
            if (wsClient != null) {
                wsClient.sendByteData(data);
            }
        } else {
            LogUtil.v("AsrWebSocketClient", "PHASE_END 状态，不发送音频数据");
        }
    }

}
