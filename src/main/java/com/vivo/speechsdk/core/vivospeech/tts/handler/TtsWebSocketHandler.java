/*
 * Chain handler that runs one text-to-speech WebSocket session. On "event_tts_start" it builds a
 * connection URL and protocol client from the request bundle. When the socket opens it sends the
 * text, then forwards each TtsResult down the channel as "event_tts_ws_audio_data". The session is
 * finished when a result carries status 2 or the user stops. Two pieces of state work together: an
 * int state kept under stateLock, and a phase string kept under phaseLock that finishSession reads
 * to choose how to destroy the client. Errors and early closes are forwarded as
 * "event_tts_ws_exception" and recorded in errorType and errorCode for the usage report that
 * finishSession uploads.
 */
package com.vivo.speechsdk.core.vivospeech.tts.handler;

import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.chain.ChainHandler;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.vivospeech.net.IWsListener;
import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.VivoSynthesizer;
import com.vivo.speechsdk.core.vivospeech.tts.net.DefaultProtocolResultParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.ProtocolResultParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.TextProtocolResultParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWebSocketCall;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWebSocketCallListener;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWebSocketProtocolParser;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.RequestBuilder;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.util.HashMap;

public final class TtsWebSocketHandler extends ChannelHandlerBase {
    public static final String PHASE_HAND_SHAKE = "phase_hand_shake";
    public static final String PHASE_START = "phase_start";
    public static final String PHASE_RECEIVE_AUDIO_DATA = "phase_receive_audio_data";
    public static final String PHASE_FINISH_RECEIVE_AUDIO_DATA = "phase_finish_receive_audio_data";
    public static final String PHASE_END = "phase_end";

    /**
     * Session states; the values are not in lifecycle order, and setState passes each new value to
     * setPlayPercent.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_OPEN = 1;
    public static final int STATE_STOPPED = 5;
    public static final int STATE_ERROR = 2;
    public static final int STATE_CLOSING = 3;
    public TtsWebSocketProtocolParser wsClient;
    /**
     * Guards phase in getPhase and setPhase; phase is one of the PHASE_ constants once set, and
     * null before the first setPhase.
     */
    public volatile Object phaseLock = new Object();
    public volatile String phase;
    public long startTime;

    /**
     * errorType is 0 for a network exception from onWsError and 1 for a server exception or an
     * early close; both fields are reported by finishSession.
     */
    public int errorType;
    public int errorCode;

    public int state = STATE_INIT;
    public final Object stateLock = new Object();
    public SpeechRequest request;
    public VivoSynthesizer synthesizer;
    public String reqId;
    /**
     * Taken from the Boolean argument of "event_tts_start" (false otherwise) and copied onto every
     * TtsResult before it is forwarded.
     */
    public Boolean preSynthesis;

    public TtsWebSocketHandler(VivoSynthesizer synthesizer, TtsChannelChain channelChain,
                               SpeechRequest request, String reqId) {
        super(channelChain);
        this.synthesizer = synthesizer;
        this.request = request;
        this.reqId = reqId;
    }

    /**
     * 后端事件
     */
    public final synchronized void onWsMessage(AbsWsMsgResult msgResult) {
        LogUtil.d("WebSocketHandler", "handleOnMsg isUserStoped =" +  synthesizer.userStopped);
        if (state == STATE_STOPPED) {
            LogUtil.d("WebSocketHandler", "user stoped drop audio data");
            return;
        }
        if ( synthesizer.userStopped) {
            LogUtil.d("WebSocketHandler", "user stoped drop audio data");
            finishSession();
        } else if (msgResult instanceof TtsResult) {
            if (channel != null) {
                ((TtsResult)msgResult).preSynthesis = preSynthesis;
                // Status 2 marks the final result; message 9 is posted to the handler before this
                // last result is forwarded down the channel.
                if (((TtsResult)msgResult).data != null && ((TtsResult)msgResult).data.status == 2 && getHandler() != null) {
                    LogUtil.d("WebSocketHandler", "handleOnMsg开始请求预合成数据");
                    Message.obtain(getHandler(), 9).sendToTarget();
                }
                channel.fireProcess("event_tts_ws_audio_data", msgResult);
            }
            // This check sits outside the channel check, so the session still ends on the final
            // result even when there is no channel. Setting PHASE_FINISH_RECEIVE_AUDIO_DATA first
            // makes finishSession call destroy(true, false).
            if (((TtsResult) msgResult).data != null && ((TtsResult) msgResult).data.status == 2) {
                setPhase(PHASE_FINISH_RECEIVE_AUDIO_DATA);
                finishSession();
            }
        }
    }
    /**
     * The unlocked comparison is a fast path; the check is repeated under stateLock so
     * setPlayPercent runs only on a real change.
     */
    public final void setState(int state) {
        if (this.state == state) {
            return;
        }
        synchronized (stateLock) {
            if (this.state != state) {
                this.state = state;
                super.setPlayPercent(state);
            }
        }
    }
    /**
     * In STATE_CLOSING this only posts message 9, and in STATE_INIT it connects; other states do
     * neither. The start time and the tracking upload at the end run in every state, so a repeated
     * call resets startTime.
     */
    public final synchronized void startSynthesis() throws RuntimeException {
        if (state == STATE_CLOSING) {
            if (getHandler() != null) {
                Message.obtain(getHandler(), 9).sendToTarget();
            }
        } else if (state == STATE_INIT) {
            try {
                StringBuilder url = new StringBuilder();
                String appId = request.getBundle().getString("key_appid");
                String appKey = request.getBundle().getString("key_appkey");
                String mfr = request.getBundle().getString("key_mfr");
                String signature = RequestBuilder.build(appId, appKey, mfr);
                String host = request.getBundle().getString("key_websocket_host");
                int pingInterval = request.getBundle().getInt("key_ping_interval", 0);
                boolean enableKeepAlive = request.getBundle().getBoolean("key_keep_alive_enable", true);
                // An empty or null host falls back to the built-in wss endpoint; the signature
                // from RequestBuilder is appended in both cases.
                if (TextUtils.isEmpty(host)) {
                    url.append("wss://tts.speech.example/tts");
                    url.append(signature);
                } else {
                    url.append(host);
                    url.append(signature);
                }
                ProtocolResultParser<TtsResult> protocolResultParser;
                // Manufacturer "i" selects TextProtocolResultParser, which is given the request
                // text from "key_text"; any other value uses DefaultProtocolResultParser.
                if("i".equals(mfr)) {
                    String text = request.getBundle().getString("key_text");
                    protocolResultParser = new TextProtocolResultParser(text);
                } else {
                    protocolResultParser = new DefaultProtocolResultParser();
                }
                wsClient = new TtsWebSocketProtocolParser(request.getReqId(), url.toString(), protocolResultParser, pingInterval, enableKeepAlive, new IWsListener() {
                    @Override public void onOpen() {
                        synchronized (stateLock) {
                            // Only the first open moves INIT to OPEN and starts sending the text;
                            // this runs under stateLock, so it cannot interleave with the stop
                            // branch in handle.
                            if (state == STATE_INIT) {
                                setState(STATE_OPEN);
                                LogUtil.i("WebSocketHandler", "onOpen");
                                onHandshakeDone();
                            }
                            // A stop that arrives before the socket opens only marks
                            // STATE_STOPPED, because handle finishes a session only when the state
                            // is OPEN. The connection is closed here once it opens.
                            if (state == STATE_STOPPED) {
                                finishSession();
                            }
                        }
                    }

                    @Override
                    public void onClosing(int errorCode, String errorMsg) {
                        onWsClosing(errorCode, errorMsg);
                    }

                    @Override
                    public void onClosed() {
                        LogUtil.i("WebSocketHandler", "onClosed");
                    }

                    @Override
                    public void onError(VivoNetException errorException, ServerRemoteException serverException) {
                        // The state is set to STATE_ERROR before the error is reported, so later
                        // setState calls see the change.
                        setState(STATE_ERROR);
                        onWsError(errorException, serverException);
                    }

                    @Override
                    public void onMessage(AbsWsMsgResult absWsMsgResult) {
                        onWsMessage(absWsMsgResult);
                    }
                });
            } catch (Exception e) {
                // Any failure while building the client leaves the state at STATE_ERROR and is
                // rethrown as VivoNetException 40510 carrying the cause's message.
                setState(STATE_ERROR);
                LogUtil.e("WebSocketHandler", "synthesise webSocket handShake error ", e);
                throw new VivoNetException(40510,
                        "webSocket handShake error msg {" + e.getMessage() + "}");
            }
            LogUtil.d("WebSocketHandler", "WebSocketConnection isUserStoped =" +  synthesizer.userStopped);
            // If the user already stopped, no call is started and the phase is not advanced.
            if (! synthesizer.userStopped) {
                setPhase(PHASE_HAND_SHAKE);
                // open a new web socket call with the configured ping interval
                TtsWebSocketProtocolParser client = this.wsClient;
                LogUtil.d("TtsWebSocketProtocolParser", "start new WebSocketCall");
                // Clears the client's finished flag, stores a new TtsWebSocketCall in client.call,
                // passes client.protocolVersion to the connection's setPingInterval, and only then
                // starts the call.
                client.finished.set(false);
                ((TtsWebSocketConnection) (client.call = new TtsWebSocketCall(client, client.reqId,
                        client.sessionId, new TtsWebSocketCallListener(client))).getConnection())
                        .setPingInterval(client.protocolVersion);
                client.call.start();
            }
        }
        // The base time for both durations reported by finishSession.
        this.startTime = SystemClock.elapsedRealtime();
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "3");
        DataTracker.getInstance().upload("S33|10030", map);
    }
    /**
     * 当和服务器的 WebSocket 握手成功后回调
     */
    public final synchronized void onHandshakeDone() {
        // Runs from onOpen while stateLock is held; sending comes before the handshake tracking
        // upload.
        this.startSending();
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "3");
        map.put("sid", null);
        DataTracker.getInstance().upload("S33|10015", map);
    }

    public final String getPhase() {
        synchronized (phaseLock) {
            return phase;
        }
    }
    /**
     * 开始发送合成业务数据
     */
    public final synchronized void startSending() {
        // The phase is PHASE_START only while the text is sent, then PHASE_RECEIVE_AUDIO_DATA. A
        // finish during either phase destroys the client with (false, true). The text is sent with
        // the handler's own reqId, not the request's.
        setPhase(PHASE_START);
        if (wsClient != null) {
            wsClient.sendTtsText(request.getBundle(), reqId);
        }
        setPhase(PHASE_RECEIVE_AUDIO_DATA);
    }

    /**
     * 前处理
     */
    @Override
    public final void handle(ChainHandler.HandlerCtx handlerCtx, String key, Object arg) throws RuntimeException {
        // Every key, handled or not, is passed on through handlerCtx.process after this step.
        if ("event_tts_start".equals(key)) {
            this.preSynthesis = false;
            if (arg instanceof Boolean) {
                this.preSynthesis = (Boolean) arg;
            }
            startSynthesis();
        } else if ("event_tts_close".equals(key) || "event_tts_user_stop".equals(key)) {
            LogUtil.d("WebSocketHandler", "mStatus=" + state);
            synchronized (stateLock) {
                // Only an open session is finished here. In other states the handler is just
                // marked STATE_STOPPED, and onOpen or onWsMessage act on it later.
                if (state == STATE_OPEN) {
                    finishSession();
                }
                setState(STATE_STOPPED);
            }
        }
        handlerCtx.process(key, arg);
    }

    /**
     * Sets STATE_CLOSING, then returns early if the phase is already PHASE_END, so repeated calls
     * destroy the client and upload the report only once. Only PHASE_FINISH_RECEIVE_AUDIO_DATA
     * leads to destroy(true, false); every other earlier phase, including none, uses
     * destroy(false, true).
     */
    public final void finishSession() {
        setState(STATE_CLOSING);
        if (PHASE_END.equals(getPhase())) {
            return;
        }
        String prePhase = getPhase();
        setPhase(PHASE_END);
        LogUtil.i("WebSocketHandler", "close phase = " + phase);
        if (wsClient != null) {
            if (PHASE_START.equals(prePhase) || PHASE_RECEIVE_AUDIO_DATA.equals(prePhase)) {
                wsClient.destroy(false, true);
            } else if (PHASE_FINISH_RECEIVE_AUDIO_DATA.equals(prePhase)){
                wsClient.destroy(true, false);
            } else if (PHASE_HAND_SHAKE.equals(prePhase)){
                wsClient.destroy(false, true);
            } else {
                LogUtil.i("WebSocketHandler", "error phase");
                wsClient.destroy(false, true);
            }
        }
        long startTime = this.startTime;
        // Both durations are measured from the same startTime. For example, with a start at 1000
        // ms and a finish at 1800 ms, both are reported as 800.
        long handShakeDuration = SystemClock.elapsedRealtime() - startTime;
        long fitstResultDuration = SystemClock.elapsedRealtime() - startTime;
        int errorType = this.errorType;
        int errorCode = this.errorCode;
        HashMap<String, String> map = new HashMap<>();
        map.put("type", "3");
        map.put("sid", null);
        // Negative durations are clamped to 0 in the report.
        map.put("handShakeDuration", String.valueOf(handShakeDuration < 0 ? 0 : handShakeDuration));
        map.put("fitstResultDuration", String.valueOf(fitstResultDuration < 0 ? 0 : fitstResultDuration));
        map.put("errorType", String.valueOf(errorType));
        map.put("errorCode", String.valueOf(errorCode));
        DataTracker.getInstance().upload("S33|10031", map);
    }
    public final synchronized void onWsClosing(int code, String reason) {
        // A close counts as an error only if all audio has not yet arrived and the session has not
        // ended. It is then reported as VivoNetException 15103 with the socket code and reason,
        // and recorded with errorType 1.
        if (!PHASE_FINISH_RECEIVE_AUDIO_DATA.equals(phase) && !PHASE_END.equals(phase)) {
            if (channel != null) {
                channel.fireProcess("event_tts_ws_exception",
                        new VivoNetException(15103, "webSocket OnClosing，webSocket code=" + code + " reason =" + reason));
            }
            errorType = 1;
            errorCode = 15103;
        }
    }
    public final synchronized void onWsError(VivoNetException err, ServerRemoteException serverException) {
        // Errors that arrive after finishSession has set PHASE_END are only logged.
        if (getPhase().equals(PHASE_END)) {
            LogUtil.i("WebSocketHandler","client close but receive error callback");
            return;
        }
        // A network exception takes precedence over a server exception; if both are null, nothing
        // is reported or recorded.
        if (err != null) {
            if (channel != null) {
                channel.fireProcess("event_tts_ws_exception", err);
            }
            errorType = 0;
            errorCode = err.getCode();
        } else if (serverException != null) {
            if (channel != null) {
                channel.fireProcess("event_tts_ws_exception", serverException);
            }
            errorType = 1;
            errorCode = serverException.getCode();
        }
    }

    public final void setPhase(String phase) {
        LogUtil.i("WebSocketHandler", "set phase = " + phase);
        synchronized (phaseLock) {
            // A null or empty phase is ignored, so the previous phase is kept.
            if (!TextUtils.isEmpty(phase)) {
                this.phase = phase;
            }
        }
    }
}
