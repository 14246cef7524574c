/*
 * Runs one online text-to-speech request. speak checks and defaults the request bundle, then
 * builds a handler chain for each text and sends it start and play events. Messages from the chain
 * come back through the Handler passed to the constructor and are dispatched by handleMessage.
 * Every listener callback is posted to the engine's UI handler rather than called in place. Two
 * static chains are shared across instances: the one being played and an optional one built ahead
 * from a follow-up text, which a later speak can adopt. A delayed timeout message guards result
 * arrival, and completion or an error ends in close.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.base.utils.NetworkUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.SynthesizeService;
import com.vivo.speechsdk.core.vivospeech.net.exception.VivoNetException;
import com.vivo.speechsdk.core.vivospeech.tts.handler.ChannelEventHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.OpusDecoderHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.PcmFileStoreHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.PcmPlayerHandler;
import com.vivo.speechsdk.core.vivospeech.tts.handler.TtsChannelChain;
import com.vivo.speechsdk.core.vivospeech.tts.handler.TtsWebSocketHandler;
import com.vivo.speechsdk.core.vivospeech.tts.exception.VivoTtsException;
import com.vivo.speechsdk.core.vivospeech.tts.log.LogCollector;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean.TtsResult;

import java.util.HashMap;
import java.util.Map;

public final class VivoSynthesizer implements Handler.Callback, SynthesizeService {

    //Tts服务未初化
    static final int ERROR_NOT_INIT = 40001;

    //synthesize text为null或空
    static final int ERROR_NULL_TEXT = 40101;

    //synthesize text超过10240个字节
    static final int ERROR_BEYOND_TEXT_LENGTH = 40104;

    //get tts result time out
    static final int ERROR_GET_RESULT_TIME_OUT = 40110;

    /**
     * Returned by speak when state is not IDLE. Once an instance has played or been closed, it
     * cannot speak again.
     */
    static final int ERROR_GET_SESSION_ID = 40111;

    //tts播报状态-未初始化
    public static final int STATE_IDLE = 0;

    //tts播报状态
    public static final int STATE_PLAYING = 1;

    //tts播报状态-暂停
    public static final int STATE_PAUSED = 2;

    //tts播报状态
    public static final int STATE_COMPLETED = 3;

    /**
     * Set only by close. close ignores an instance already in this state, so it runs its teardown
     * at most once.
     */
    public static final int STATE_CLOSED = 4;

    /**
     * Message codes handled by handleMessage on the constructor's Handler. MSG_TIMEOUT is the only
     * one this class schedules with a delay. MSG_COMPLETED is also sent from handleResult when
     * sound is off.
     */
    public static final int MSG_PLAY_BEGIN = 0x01;

    public static final int MSG_PAUSED = 0x02;

    public static final int MSG_RESUMED = 0x03;

    public static final int MSG_COMPLETED = 0x04;

    public static final int MSG_RESULT = 0x05;

    public static final int MSG_PROGRESS = 0x06;

    public static final int MSG_TIMEOUT = 0x07;

    public static final int MSG_EXCEPTION = 0x08;

    public static final int MSG_BUFFER_READY = 0x09;

    /**
     * Monitor for setState. Writes to state are serialized through it, and state is volatile so
     * unsynchronized readers such as close see the latest value.
     */
    public final Object stateLock = new Object();

    public VivoTtsEngine engine;

    public SpeechRequest request;

    public ISynthesizeListener listener;

    public Handler handler;

    /**
     * Static, so it is shared by every synthesizer instance. A new speak may release or replace a
     * chain that an earlier instance started.
     */
    public static TtsChannelChain currentTask;

    /**
     * Chain prepared for the follow-up text ("key_next_text"). Like currentTask, it is static and
     * shared across instances.
     */
    public static TtsChannelChain nextTask;

    /**
     * Runs IDLE, then PLAYING (startPlayback), then possibly PAUSED and back, then COMPLETED, then
     * CLOSED. isSpeaking treats 1 and 2 as speaking.
     */
    public volatile int state = STATE_IDLE;

    public boolean playSound = true; //是否播放

    public long requestId; //tts请求ID

    /**
     * Set to false at the start of speak and to true by stop or forceStop. It is reported as
     * "user_stop" in the completion upload.
     */
    public volatile boolean userStopped = false;

    /**
     * Wall-clock time of the previous handleResult call. Zero means no result has arrived yet.
     */
    public long lastDataTime = 0;

    /**
     * Holds the wall-clock time of the last result that came at least 1000 ms after the one before
     * it. It is not a duration. It is uploaded as "stuck".
     */
    public long stuckTime = 0;

    /**
     * Taken from the first result that carries a non-empty sid. It is included in the completion
     * and error reports.
     */
    public String sid;

    /**
     * Last code passed to handleError. It stays 0 on a normal completion and is uploaded as
     * "error_code".
     */
    public int errorCode;

    public String businessName;

    /**
     * Read from "key_tts_time_out" in speak and must lie in 500..60000. It is the delay used for
     * every MSG_TIMEOUT.
     */
    public int timeout; //超时时间

    public String appKey;

    //关键状态变更操作  线程安全
    public final void setState(int targetState) {
        // Only the assignment is locked. The check-then-set in close is not done under this lock.
        synchronized (stateLock) {
            state = targetState;
            LogUtil.i("VivoSynthesizer", "set state =" + targetState);
        }
    }

    public final void close() {
        // Idle or already closed instances do nothing. Setting CLOSED before anything else makes a
        // second call a no-op.
        if (STATE_IDLE != state && STATE_CLOSED != state) {
            LogUtil.d("VivoSynthesizer", "close state = " + state);
            setState(STATE_CLOSED);
            // Drops every pending message, including a scheduled timeout, so no late result or
            // timeout acts after closing.
            handler.removeCallbacksAndMessages(null);

            // onEnd and the cleanup of the follow-up chain run on the UI thread, queued after any
            // callbacks posted earlier.
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onEnd();
                    }
                    releaseNextTask();
                }
            });
        }
    }

    public final synchronized void releaseNextTask() {
        // Only a next chain whose sessionId is empty is released here. A non-empty one stays
        // assigned so a later speak can adopt it.
        if (nextTask != null && TextUtils.isEmpty(nextTask.sessionId)) {
            releaseTask(nextTask);
            nextTask = null;
        }
        // Resets the timing collector used for the report fields, so the next request starts with
        // fresh durations.
        LogCollector.clear();
    }

    public VivoSynthesizer(VivoTtsEngine engine, SpeechRequest request,
                    ISynthesizeListener listener, Handler ttsThreadHandler) {
        this.engine = engine;
        this.request = request;
        this.listener = listener;
        this.handler = ttsThreadHandler;
    }

    /**
     * Runs on the thread of the Handler given to the constructor. Returning false lets that
     * Handler's own handleMessage also see each message.
     */
    @Override
    public final boolean handleMessage(Message msg) {
        LogUtil.i("VivoSynthesizer", "handle message " + msg.what);
        switch (msg.what) {
            case MSG_PLAY_BEGIN:
                // Closes the duration at index 1 and starts the one at index 8. Index 8 is closed
                // at completion and reported as "play_duration".
                LogCollector.duration(1, true);
                LogCollector.begin(8);
                notifyPlayBegin();
                break;
            case MSG_PAUSED:
                notifyPaused();
                break;
            case MSG_RESUMED:
                notifyResumed();
                break;
            case MSG_COMPLETED:
                LogUtil.i("VivoSynthesizer", "TTS Completed");
                LogCollector.duration(8, true);
                handleCompletion();
                break;
            case MSG_RESULT:
                if (msg.obj instanceof TtsResult) {
                    LogCollector.duration(2, true);
                    handleResult((TtsResult) msg.obj);
                }
                break;
            case MSG_PROGRESS:
                if (msg.obj instanceof Bundle) {
                    handleProgress((Bundle)msg.obj);
                }
                break;
            case MSG_TIMEOUT:
                LogUtil.i("VivoSynthesizer", "get tts result time out");
                // A timeout counts as an error: the listener gets onError, both chains are
                // released, and the instance closes. It is reported with errorType 0.
                handleError(ERROR_GET_RESULT_TIME_OUT, "get tts result time out");
                reportError(ERROR_GET_RESULT_TIME_OUT, 0);
                break;
            case MSG_EXCEPTION:
                LogUtil.i("VivoSynthesizer", "msg synthesize exception");
                // Network and local TTS exceptions are reported with errorType 0, server
                // exceptions with 1. Any other object type is ignored without closing.
                if (msg.obj instanceof VivoNetException) {
                    handleError(((VivoNetException) msg.obj).getCode(), ((VivoNetException) msg.obj).getMsg());
                    reportError(((VivoNetException) msg.obj).getCode(), 0);
                } else if (msg.obj instanceof ServerRemoteException) {
                    handleError(((ServerRemoteException) msg.obj).getCode(), ((ServerRemoteException) msg.obj).getMsg());
                    reportError(((ServerRemoteException) msg.obj).getCode(), 1);
                } else if (msg.obj instanceof VivoTtsException) {
                    handleError(((VivoTtsException) msg.obj).getCode(), ((VivoTtsException) msg.obj).getMsg());
                    reportError(((VivoTtsException) msg.obj).getCode(), 0);
                }
                break;
            case MSG_BUFFER_READY:
                // Starts the prefetched chain only when its playPercent is still 0, meaning speak
                // has not yet promoted or started it. The same 10240-byte limit as speak applies
                // to its sessionId.
                if (nextTask != null && nextTask.playPercent == 0) {
                    try {
                        String content = nextTask.sessionId;
                        if (!TextUtils.isEmpty(content) && content.getBytes().length <= 10240) {
                            nextTask.fireProcess("event_tts_start", true);
                        }
                    } catch (RuntimeException e) {
                        LogUtil.e("VivoSynthesizer", "onBufferReady", e);
                        // If starting the follow-up chain throws, it is closed and released so
                        // playback of the current chain goes on.
                        releaseTask(nextTask);
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * The method lock only covers posting. The listener call itself runs later on the UI thread.
     */
    public final synchronized void notifyPlayBegin() {
        if (engine != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onPlayBegin();
                    }
                }
            });
        }
    }

    public final synchronized void notifyPaused() {
        // The state changes at once on the handler thread, while onSpeakPaused is delivered later
        // on the UI thread.
        setState(STATE_PAUSED);
        if (engine != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeakPaused();
                    }
                }
            });
        }
    }

    public final synchronized void notifyResumed() {
        setState(STATE_PLAYING);
        if (engine != null) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onSpeakResumed();
                    }
                }
            });
        }
    }

    /**
     * Moves to COMPLETED, releases the played chain, uploads a summary report and finally closes.
     * onPlayCompleted is therefore posted before close posts onEnd.
     */
    public final void handleCompletion() {
        synchronized (this) {
            setState(STATE_COMPLETED);
            if (engine != null) {
                releaseTask(currentTask);
                engine.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPlayCompleted();
                        }
                    }
                });
            }
            // Index 4 is closed here and reported as "duration". Index 2, closed on each result,
            // is sent as "text_duration".
            LogCollector.duration(4, true);
            Map<String, String> params = createReportParams();
            String header = String.valueOf(LogCollector.get(2));
            params.put("text_duration", header);
            params.put("duration", String.valueOf(LogCollector.get(4)));
            params.put("sid", sid);
            params.put("stuck", String.valueOf(stuckTime));
            params.put("play_duration", String.valueOf(LogCollector.get(8)));
            params.put("use_pkg", VivoTtsSpeechCore.getPkg());
            params.put("error_code", String.valueOf(errorCode));
            params.put("business_name", businessName);
            params.put("user_stop", String.valueOf(userStopped));
            params.put("connReuse", "1");
            DataTracker.getInstance().upload("S33|10011", params);
            // Ends in CLOSED, so close also posts onEnd and releases an unstarted next chain.
            close();
        }
    }

    /**
     * Base fields shared by the start, completion and error uploads. Callers add their own keys to
     * the returned map.
     */
    public final Map<String, String> createReportParams() {
        Map<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        params.put("requestId", String.valueOf(requestId));
        params.put("sub_module", "online_tts");
        params.put("sub_version", String.valueOf(VivoTtsSpeechCore.getVersionCode()));
        params.put("local", "1");
        return params;
    }

    @Override
    public final synchronized boolean isSpeaking() {
        // True only for PLAYING (1) and PAUSED (2). COMPLETED and CLOSED count as not speaking.
        return state > STATE_IDLE && state <= STATE_PAUSED;
    }

    @Override
    public final synchronized int pause() {
        LogUtil.i("VivoSynthesizer", "user pause");
        if (currentTask != null) {
            currentTask.fireProcess("event_tts_user_pause", null);
        }
        return 0;
    }

    @Override
    public final synchronized int resume() {
        LogUtil.i("VivoSynthesizer", "user resume");
        if (currentTask != null) {
            currentTask.fireProcess("event_tts_user_resume", null);
        }
        return 0;
    }

    @Override
    public final synchronized int speak() {
        userStopped = false;
        if (request != null) {
            LogCollector.begin(7);
            if (!engine.isInit()) {
                return ERROR_NOT_INIT;
            }
            boolean isNetWork = NetworkUtil.getInstance().isNetWorkAvailable();
            if (!isNetWork) {
                return 15001;
            }
            // A reused instance is refused here, so each synthesizer handles one speak.
            if (state != 0) {
                return ERROR_GET_SESSION_ID;
            }
            LogUtil.i("VivoSynthesizer", "request bundle =" + request.getBundle().toString());
            requestId = request.getReqId();
            String content = request.getBundle().getString("key_text");
            int speed = request.getBundle().getInt("key_speed", -1);
            String speaker = request.getBundle().getString("key_speaker", "vivoHelper");
            int volume = request.getBundle().getInt("key_volume", -1);
            int pitch = request.getBundle().getInt("key_pitch", -1);
            int encoder = request.getBundle().getInt("key_audio_encode", -1);
            playSound = request.getBundle().getBoolean("key_is_play_sound", true);
            int audioStream = request.getBundle().getInt("key_audio_stream_type", 3);
            boolean audioFocus = request.getBundle().getBoolean("key_audio_focus", true);
            if (TextUtils.isEmpty(content)) {
                return ERROR_NULL_TEXT;
            }
            try {
                // Length is counted in bytes of the default charset, not characters. 10240 bytes
                // is allowed and 10241 is refused.
                if (content.getBytes().length > 1024 * 10) {
                    return ERROR_BEYOND_TEXT_LENGTH;
                }
            } catch (Exception e) {
                LogUtil.e("VivoSynthesizer", "content.getBytes().length", e);
            }
            manufacturer = request.getBundle().getString("key_mfr");
            if (TextUtils.isEmpty(manufacturer)) {
                manufacturer = engine.getConfigParams().getString("key_mfr");
                request.getBundle().putString("key_mfr", manufacturer);
            }
            if (TextUtils.isEmpty(speaker)) {
                speaker = "vivoHelper";
                request.getBundle().putString("key_speaker", speaker);
            }
            // The chosen encoder is written back into the request so the chain handlers read the
            // same value. With manufacturer "i" it becomes 12, otherwise 1.
            if (encoder == -1) {
                if ("i".equals(manufacturer)) {
                    encoder = 12;
                } else {
                    encoder = 1;
                }
                request.getBundle().putInt("key_audio_encode", encoder);
            }
            // -1 means unset and becomes 50. Any explicit value outside 1..100, including 0, is
            // rejected. Volume and pitch below follow the same rule.
            if (speed == -1) {
                request.getBundle().putInt("key_speed", 50);
                speed = 50;
            } else if (speed <= 0 || speed > 100) {
                return 40038;
            }

            if (volume == -1) {
                request.getBundle().putInt("key_volume", 50);
            } else if (volume <= 0 || volume > 100) {
                return 40037;
            }

            if (pitch == -1) {
                request.getBundle().putInt("key_pitch", 50);
            } else if (pitch <= 0 || pitch > 100) {
                return 40046;
            }
            int sampleRate = request.getBundle().getInt("key_sample_rate", 16000);
            // Read without a default, so a missing key gives 0. That fails the 500 ms minimum and
            // returns ERROR_GET_RESULT_TIME_OUT.
            timeout = request.getBundle().getInt("key_tts_time_out");
            if (timeout < 500 || timeout > 60000) {
                return ERROR_GET_RESULT_TIME_OUT;
            }

            businessName = request.getBundle().getString("key_appid");
            appKey = request.getBundle().getString("key_appkey");
            // Engine config fills both appid and appkey only when the request gives neither. If
            // one of them is set, the other is left as it is.
            if (TextUtils.isEmpty(businessName) && TextUtils.isEmpty(appKey)) {
                businessName = engine.getConfigParams().getString("key_appid");
                appKey = engine.getConfigParams().getString("key_appkey");
                request.getBundle().putString("key_appid", businessName);
                request.getBundle().putString("key_appkey", appKey);
            }
            String nextText = request.getBundle().getString("key_next_text");
            LogUtil.d("VivoSynthesizer", "nextText =" + nextText + " appid : " + businessName);

            // A prefetched chain is reused only when its sessionId equals this text and its
            // speaker and speed match. For example, "hello" at speed 50 with the default speaker
            // matches a chain built for the same values.
            if (nextTask != null) {
                String nextContent = nextTask.sessionId;
                String nextSpeaker = nextTask.request.getBundle().getString("key_speaker", "vivoHelper");
                int nextSpeed = nextTask.request.getBundle().getInt("key_speed", -1);

                if (nextContent != null && nextContent.equals(content) && nextSpeaker.equals(speaker) && nextSpeed == speed) {
                    // A chain whose playPercent is 1 or 3 is promoted. Other values count as still
                    // initializing and are rebuilt.
                    if (nextTask.playPercent == 3 || nextTask.playPercent == 1) {
                        currentTask = nextTask;
                        nextTask = null;
                        int playPer = currentTask.playPercent;

                        if (!(TextUtils.isEmpty(nextText) || nextText.getBytes().length > 1024 * 10)) {
                            //nextText
                            nextTask = createTask(manufacturer, encoder, audioStream, audioFocus, sampleRate, nextText, request);
                            // When the promoted chain's playPercent was 3, the new follow-up chain
                            // is started at once. Otherwise it waits for MSG_BUFFER_READY.
                            if (playPer == 3) {
                                LogUtil.d("VivoSynthesizer", "EVENT_TTS_START =" + nextTask.sessionId);
                                nextTask.fireProcess("event_tts_start", true);
                            }

                        }
                        LogUtil.d("VivoSynthesizer", " start play per tts | " + currentTask.sessionId);
                        // next is true because the promoted chain was already started, so only the
                        // play event is sent. The timeout is armed unless playPercent was 3.
                        startPlayback(true, playPer != 3 ? true : false);
                    } else {
                        //初始化状态
                        // release task
                        LogUtil.d("VivoSynthesizer", "NextTask status is Init | " + nextContent);
                        // The stale chain is released but the field is not cleared here.
                        // startTasks then reassigns nextTask or sets it to null.
                        releaseTask(nextTask);

                        boolean tsName = startTasks(manufacturer, encoder, audioStream, audioFocus, sampleRate, content, nextText, request);
                        if (tsName) {
                            return -1;
                        }
                    }
                } else {
                    LogUtil.d("VivoSynthesizer", "NextTask Text Not Match | " + nextText);
                    //stop NextTask
                    releaseTask(nextTask);
                    boolean startError = startTasks(manufacturer, encoder, audioStream, audioFocus, sampleRate, content, nextText, request);
                    if (startError) {
                        return -1;
                    }
                }

            } else {
                //NEXT is NULL
                LogUtil.d("VivoSynthesizer", "NextTask is NULL stop last task");
                // With no prefetched chain, any chain still playing is closed before a new one
                // replaces it.
                releaseTask(currentTask);
                if (startTasks(manufacturer, encoder, audioStream, audioFocus, sampleRate, content, nextText, request)) {
                    return -1;
                }
            }
            return 0;
        }
        return 40100;
    }

    @Override
    public final synchronized int stop() {
        if (STATE_PLAYING == state || STATE_PAUSED == state) {
            LogUtil.i("VivoSynthesizer", "user stop");
            userStopped = true;
            if (playSound) {
                if (currentTask != null) {
                    currentTask.fireProcess("event_tts_user_stop", null);
                    currentTask.release();
                }
                if (nextTask != null) {
                    nextTask.fireProcess("event_tts_user_stop", null);
                    nextTask.release();
                }
            } else {
                releaseTask(currentTask);
                releaseTask(nextTask);
                close();
            }
        }
        return 0;
    }

    /**
     * The percent and positions come from the chain's bundle. A missing key reads as 0.
     */
    public final synchronized void handleProgress(Bundle bundle) {
        if (bundle != null) {
            final int percent = bundle.getInt("percent");
            final int beginPos = bundle.getInt("beginPos");
            final int endPos = bundle.getInt("endPos");
            if (this.engine != null) {
                this.engine.getUIHandler().post(new Runnable() {
                    public void run() {
                        listener.onPlayProgress(percent, beginPos, endPos);
                    }
                });
            }
        }
    }

    /**
     * Records the code before the state check, so the completion report can carry it. When already
     * CLOSED, the listener is not notified again and nothing more is released.
     */
    public final synchronized void handleError(final int errorCode, final String errorMsg) {
        LogUtil.d("VivoSynthesizer", "handleOnError errorCode = " + errorCode + " errorMsg = " + errorMsg);
        this.errorCode = errorCode;
        if (STATE_CLOSED != state) {
            engine.getUIHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onError(errorCode, errorMsg);
                    }
                }
            });
            releaseTask(currentTask);
            releaseTask(nextTask);
            close();
        }
    }

    public String manufacturer;

    /**
     * The chain receives the request argument, while the websocket handler receives the request
     * field. Every call in this class passes the field, so they match. Handlers are added with
     * addFirst in this order: event, file store, optional player, optional decoder, then websocket
     * last.
     */
    public final TtsChannelChain createTask(String frameType, int code, int streamType, boolean audioFocus, int sampleRate, String results, SpeechRequest request) {
        TtsChannelChain chain = new TtsChannelChain(handler, results, request);
        chain.addFirst("event", new ChannelEventHandler(chain));
        chain.addFirst("log", new PcmFileStoreHandler());
        if (playSound) {
            chain.addFirst("pcmPlayer", new PcmPlayerHandler(chain, streamType, sampleRate, audioFocus));
        }
        // Manufacturer "i" always gets a decoder built with 2. Otherwise a decoder built with 1 is
        // added only when the encoder code is 1, which is speak's default outside "i".
        if ("i".equals(frameType)) {
            chain.addFirst("opusDecoder", new OpusDecoderHandler(sampleRate, 2));
        } else {
            if (code == 1) {
                chain.addFirst("opusDecoder", new OpusDecoderHandler(sampleRate, 1));
            }
        }
        chain.addFirst("websocket", new TtsWebSocketHandler(this, chain, this.request, results));
        return chain;
    }

    /**
     * Returns true on failure. On a RuntimeException it clears all messages of the handler, and
     * speak then returns -1.
     */
    public final boolean startTasks(String frameType, int code, int streamType, boolean audioFocus, int sampleRate, String contents, String nextText, SpeechRequest request) {
        try {
            currentTask = createTask(frameType, code, streamType, audioFocus, sampleRate, contents, request);
            startPlayback(false, true);
            // A follow-up text that is empty or over 10240 bytes gives no next chain, and any
            // earlier next reference is dropped.
            if (!(TextUtils.isEmpty(nextText) || nextText.getBytes().length > 1024 * 10)) {
                //nextText
                nextTask = createTask(frameType, code, streamType, audioFocus, sampleRate, nextText, request);
            } else {
                if (nextTask != null) {
                    nextTask = null;
                }
            }
            return false;
        } catch (RuntimeException e) {
            LogUtil.e("VivoSynthesizer", "vivoSynthesizer start error=" + e.toString());
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            return true;
        }
    }

    /**
     * Sends the close event before release so the handlers can react while the chain is still
     * intact.
     */
    public static void releaseTask(TtsChannelChain task) {
        if (task != null) {
            task.fireProcess("event_tts_close", null);
            task.release();
        }
    }

    /**
     * next is true for a chain already started ahead of time, so the start event is skipped. flag
     * decides whether a fresh timeout window of timeout ms is armed. Any pending timeout is
     * removed in both cases.
     */
    public final void startPlayback(boolean next, boolean flag) {
        if (!next) {
            currentTask.fireProcess("event_tts_start", null);
        }
        currentTask.fireProcess("event_tts_play", null);
        setState(STATE_PLAYING);
        if (handler != null) {
            handler.removeMessages(MSG_TIMEOUT);
            if (flag) {
                handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
            }
        }
        Map<String, String> params = createReportParams();
        DataTracker.getInstance().upload("S33|10025", params);
    }

    /**
     * errorType is 1 for server exceptions and 0 for the rest, as chosen in handleMessage.
     */
    public final void reportError(int errorCode, int errorType) {
        Map<String, String> params = createReportParams();
        params.put("sid", sid);
        params.put("business_name", businessName);
        params.put("errorType", String.valueOf(errorType));
        params.put("error_code", String.valueOf(errorCode));
        DataTracker.getInstance().upload("S33|10012", params);
    }

    public final synchronized void handleResult(final TtsResult result) {
        if (result != null) {
            // The sid and version go to the listener as event 6001, posted on the UI thread.
            if (!TextUtils.isEmpty(result.sid)) {
                sid = result.sid;
                String ver = result.ver;
                LogUtil.d("VivoSynthesizer", "sid: " + sid);
                final Bundle bundle = new Bundle();
                bundle.putString("key_tts_sid", sid);
                bundle.putString("key_tts_ver", ver);
                if (engine != null) {
                    engine.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onEvent(6001, bundle);
                        }
                    });
                }
            }

            if (result.data != null) {
                final TtsInfo info = new TtsInfo(result.data.audio, result.data.audioLength, result.data.status,
                        result.data.slice, result.data.offset, result.data.total);
                // Buffer percent counts chunks, not bytes. offset 4 of total 10 gives 5 * 100 /
                // 10.0 = 50. offset 9 of 10 gives 100, and the clamp keeps the value within
                // 0..100.
                int bufferProgress = (int) ((result.data.offset + 1) * 100 / (result.data.total * 1.0));
                if (bufferProgress > 100) {
                    bufferProgress = 100;
                } else if (bufferProgress < 0) {
                    bufferProgress = 0;
                }
                final int finalBufferProgress = bufferProgress;
                if (engine != null) {
                    engine.getUIHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBufferProgress(finalBufferProgress, 0, 0, "");
                            listener.onTtsData(info);
                        }
                    });
                }
                // Status 2 ends the stream and cancels the timeout. When sound is off, completion
                // is sent from here as soon as this last chunk arrives.
                if (result.data.status == 2) {
                    if (handler != null) {
                        LogUtil.d("VivoSynthesizer", "handleAudioData removeMessages");
                        handler.removeMessages(MSG_TIMEOUT);
                    }
                    if (!playSound && handler != null) {
                        handler.obtainMessage(MSG_COMPLETED).sendToTarget();
                    }
                } else {
                    // Each non-final chunk restarts the timeout, so it bounds the gap between
                    // chunks. With timeout 5000, the deadline moves to 5000 ms after the latest
                    // chunk.
                    if (handler != null) {
                        handler.removeMessages(MSG_TIMEOUT);
                        handler.sendEmptyMessageDelayed(MSG_TIMEOUT, timeout);
                        LogUtil.d("VivoSynthesizer", "handleAudioData sendEmptyMessageDelayed");
                    }
                }
            }
            if (lastDataTime == 0) {
                lastDataTime = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                // A gap of 1000 ms or more marks a stall. Results at 1000 and 2500 ms set
                // stuckTime to 2500.
                if (now - lastDataTime >= 1000) {
                    stuckTime = now;
                }
                lastDataTime = now;
            }
        }
    }

    /**
     * Unlike stop, it acts in any state except CLOSED and removes every pending message. It does
     * not change state or notify the listener.
     */
    public final synchronized void forceStop() {
        if (STATE_CLOSED != state) {
            LogUtil.i("VivoSynthesizer", "user forceStop");
            userStopped = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            releaseTask(currentTask);
            releaseTask(nextTask);
        }
    }

}
