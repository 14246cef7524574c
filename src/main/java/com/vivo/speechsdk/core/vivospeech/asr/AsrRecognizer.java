/*
 * Runs one online speech recognition session: it starts an audio provider, pushes each polled
 * audio buffer through a handler pipeline (VAD, optional PCM logging, optional Opus encoding,
 * WebSocket), and turns the messages those parts post back into phase changes, listener callbacks
 * and a final report. Control moves through the string phase field from PHASE_RECOGNIZE_PRE to
 * PHASE_ASR_START, PHASE_ASR_STOP and PHASE_RECOGNIZE_CLOSE. stop(), cancel() and the message
 * handler each move it forward, and none of them moves it back. The recorder, VAD and WebSocket
 * parts each set one bit in stateFlags when they close. Once all three bits are set, timing fields
 * are turned into durations and uploaded, then the shared state is reset. The constructor must run
 * first, because it starts the message thread, and start() must run before stop(), cancel() or any
 * message handling.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.base.utils.SharedPrefsUtil;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.internal.audio.data.IAudioProviderListener;
import com.vivo.speechsdk.core.internal.audio.exception.AudioException;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.internal.store.FileStoreManager;
import com.vivo.speechsdk.core.internal.store.IFileStore;
import com.vivo.speechsdk.core.internal.store.OpusFileStore;
import com.vivo.speechsdk.core.internal.store.PcmFileStore;
import com.vivo.speechsdk.core.vivospeech.asr.channel.ChannelPipeline;
import com.vivo.speechsdk.core.vivospeech.asr.channel.OpusEncodeHandler;
import com.vivo.speechsdk.core.vivospeech.asr.channel.PcmSaveHandler;
import com.vivo.speechsdk.core.vivospeech.asr.channel.VadHandler;
import com.vivo.speechsdk.core.vivospeech.asr.channel.WebSocketChainHandler;
import com.vivo.speechsdk.core.vivospeech.asr.c.AsrMessageThread;
import com.vivo.speechsdk.core.vivospeech.asr.b.AsrTimingTracker;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

/**
 * Most methods are synchronized on the instance, and the message handler also enters that monitor
 * for pipeline events, so phase changes and pipeline calls from the caller's thread and the
 * message thread happen one at a time.
 */
public final class AsrRecognizer  {
    private static final String TAG = "VivoRecognizer";
    /**
     * Holds one of the four PHASE_* strings and stays null until start() runs. It is volatile so
     * the poll and message threads see a phase change made on another thread.
     */
    public volatile String asrPhase;

    public static final String SBC_TAG = "@sbc";
    public static final String EVENT_RECOGNIZE_START = "event_recognize_start";//识别开始
    public static final String EVENT_RECORDER_START = "event_recognize_recorder_start";//麦克风开启

    public static final String EVENT_RECOGNIZE_CLOSE = "event_recognize_close";//识别关闭
    public static final String EVENT_ASR_STOP = "event_asr_stop";
    public static final String EVENT_RECOGNIZE_PROCESS_PCM_DATA = "event_recognize_process_pcm_data";
    public static final String EVENT_RECOGNIZE_START_SPEAK = "event_recognize_start_speak";
    public static final String EVENT_RECOGNIZE_WS_RESULT_ASR = "event_recognize_ws_result_asr";
    public static final String PHASE_RECOGNIZE_PRE = "phase_recognize_pre";
    public static final String PHASE_ASR_START = "phase_recognize_asr_start";
    public static final String PHASE_ASR_STOP = "phase_recognize_asr_stop";
    public static final String PHASE_RECOGNIZE_CLOSE = "phase_recognize_close";

    /**
     * The MSG_* values are the `what` codes posted to AsrMessageThread and dispatched in
     * handleMessage2.
     */
    public static final int MSG_PHASE_CHANGED = 1;
    public static final int MSG_VAD_BEGIN_TIMEOUT = 2;
    public static final int MSG_VAD_END_CHECK = 3;
    public static final int MSG_VAD_TEXT_TIMEOUT = 4;
    public static final int MSG_WS_HANDSHAKE = 5;
    public static final int MSG_ASR_RESULT = 6;
    /**
     * Not a message code: 7 is FLAG_RECORD | FLAG_VAD | FLAG_WS (1 + 2 + 4), the stateFlags value
     * onAllModulesClosed waits for.
     */
    public static final int FLAG_ALL_CLOSED = 7;

    public static final int MSG_NLU_RESULT = 8;
    public static final int MSG_ERROR_9 = 9;
    public static final int MSG_RECORD_START = 10;
    public static final int MSG_RECORDING = 11;
    public static final int MSG_RECORD_STOP = 12;
    public static final int MSG_ERROR_13 = 13;
    public static final int MSG_ERROR_14 = 14;

    public static final int MSG_LASR_RESULT = 15;
    public static final int MSG_ASR_TIMEOUT = 16;//ASR超时
    public static final int MSG_TTS_TIMEOUT = 17;
    public static final int MSG_NLU_TIMEOUT = 18;
    public static final int MSG_ERROR_19 = 19;
    public static final int MSG_VAD_CLOSED = 20;
    public static final int MSG_WS_CLOSED = 21;
    public static final int MSG_TOTAL_TIMEOUT = 22;
    public static final int MSG_NO_SPEAK = 23;
    /**
     * Delay for MSG_TOTAL_TIMEOUT, 62 000 ms. It is only scheduled when recognizeMode is not 0.
     */
    public static final int DEFAULT_TIMEOUT_MS = 62 * 1000;
    public static final int PHASE_NONE = 0;
    public static final int PHASE_ASR_ACTIVE = 1;
    public static final int PHASE_ASR_DONE = 2;

    public RecognizeCallback recognizeCallback;
    public AsrEventListener eventListener;
    public RecognizeConfig config;
    public IFileStore fileStore;
    public AudioPollThread pollThread;
    /**
     * Guards the read-modify-write of stateFlags in addStateFlag, separate from the instance
     * monitor.
     */
    public final Object lock = new Object();
    /**
     * Bit set made from FLAG_RECORD, FLAG_VAD and FLAG_WS. reset() returns it to 0.
     */
    public volatile int stateFlags = 0;
    /**
     * Together with vadFlagB, this is 0 until the first MSG_ASR_RESULT. After that vadFlagB is 2,
     * so the first result and all later results go down different branches until reset().
     */
    public volatile int vadFlagA = 0;
    public volatile int vadFlagB = 0;
    /**
     * endReason is the session-end cause sent with the final report. stopReason is the cause of an
     * early stop, uploaded by uploadStop only when it is not empty.
     */
    public String endReason, stopReason;
    /**
     * Cleared by stopAudio so the provider and poll thread are stopped only once per start().
     */
    public boolean recognizing = true;
    /**
     * Taken from the WebSocket handshake result. buildReportParams uses it to decide the engine
     * type.
     */
    public volatile String sessionId;
    /**
     * Overwritten by the text of every ASR result. The report's is_text field shows whether the
     * last one was non-empty.
     */
    public String resultText;
    /**
     * Request parameters built once in the constructor and handed to each new
     * WebSocketChainHandler.
     */
    public Bundle paramsBundle;
    public int errorCode = 0;
    public ChannelPipeline eventChain;
    public DefaultAudioProvider audioProvider;

    // bits set as each module reports that it has closed
    public static final int FLAG_RECORD = 1;       // bit 0
    public static final int FLAG_VAD = 1 << 1;     // bit 1
    public static final int FLAG_WS = 1 << 2;      // bit 2

    @Retention(RetentionPolicy.SOURCE)
    public @interface StateAnnotation {
    }

    /**
     * Timestamps from SystemClock.elapsedRealtime, except nluStartTime and nluEndTime, which both
     * use System.currentTimeMillis. Each duration in onAllModulesClosed therefore subtracts two
     * values from the same clock.
     */
    public volatile long startTime;
    public volatile long endTime;
    public volatile long vadStartTime;
    public volatile long asrStopTime;
    /**
     * Copied from arg1 of MSG_WS_HANDSHAKE and reported as connReuse.
     */
    public volatile int connReuse;
    public volatile long firstTextTime;
    public volatile long lastTextTime;
    public volatile long nluEndTime;
    public volatile long nluStartTime;

    /**
     * Read as the end point of vadCheckSpeakStartDuration and, on MSG_VAD_BEGIN_TIMEOUT, to choose
     * between error 30200 (still 0) and 30214 (set).
     */
    public volatile long speakStartTime;


    /**
     * Receives provider callbacks on whatever thread the provider uses. Apart from audio data,
     * each callback is posted to the message thread, so handling happens in handleMessage2.
     */
    public IAudioProviderListener audioListener = new IAudioProviderListener() {
        @Override
        public void onError(AudioException e) {
            // The AudioException is attached as msg.obj. The error branch only reports it if it is
            // an instance of SpeechException or ServerRemoteException.
            AsrMessageThread.sendMessage(MSG_ERROR_13, e);
        }

        @Override
        public void onStart() {
            LogUtil.i(TAG, "录音开始回调");
            AsrMessageThread.sendMessage(MSG_RECORD_START);
            // Recording start is the base time for both vadCheckSpeakStartDuration and
            // asrFirstTextDuration.
            vadStartTime = SystemClock.elapsedRealtime();
        }

        @Override
        public void onStop() {
            LogUtil.i(TAG, "录音结束回调");
            AsrMessageThread.sendMessage(MSG_RECORD_STOP);
        }

        @Override
        public void onAudioDataProcess(byte[] buffer, int len, int volume) {
            if (recognizeCallback != null) {
                recognizeCallback.onVolume(volume);
                recognizeCallback.onAudioDataProcess(buffer, len);
            }
        }
    };

    /**
     * Only copies configuration: no audio is read and no handler is created until start().
     */
    public AsrRecognizer(RecognizeConfig asrConfig) {
        this.config = asrConfig;
        // The message thread must exist before any audio callback or handler can post MSG_* codes.
        AsrMessageThread.startThread("VivoRecognizer_handlerThread", new MessageHandler());
        eventChain = new ChannelPipeline();

        // String values are passed as strings: the VAD times are converted with String.valueOf,
        // and the numeric fields keep their int, long or boolean types.
        paramsBundle = new Bundle();
        paramsBundle.putInt("key_ping_interval", config.pingInterval);
        paramsBundle.putString("key_appid", config.appId);
        paramsBundle.putString("key_appkey", config.appKey);
        paramsBundle.putString("lang", config.lang);
        paramsBundle.putLong("request_id", config.requestId);
        paramsBundle.putInt("punctuation", config.punctuation);
        paramsBundle.putBoolean("chinese2digital", config.chinese2digital);
        paramsBundle.putString("business_info", config.businessInfo);
        paramsBundle.putBoolean("pinyin", config.pinyin);
        paramsBundle.putString("front_vad_time", String.valueOf(config.frontVadTime));
        paramsBundle.putString("end_vad_time", String.valueOf(config.endVadTime));
        paramsBundle.putInt("key_asr_timeout", config.asrTimeout);
        paramsBundle.putInt("key_nlu_timeout", config.nluTimeout);
        paramsBundle.putString("nlu_info", config.nluInfo);
        paramsBundle.putInt("mode", config.recognizeMode);
        paramsBundle.putInt("nbest", config.nbest);
        // The server is told "opus" only when the audio is PCM and Opus encoding is on, which is
        // the same condition start() uses to add the OpusEncodeHandler. An "opus" input format is
        // sent as "pcm".
        if ("pcm".equals(config.audioFormat) && config.opusEnabled) {
            paramsBundle.putString("audio_type", "opus");
        } else {
            paramsBundle.putString("audio_type", "pcm");
        }


        // The provider comes from the config. start() calls it without a null check, so a config
        // without a provider cannot be started.
        audioProvider = asrConfig.audioProvider;
        if (audioProvider != null) {
            audioProvider.setProviderListener(audioListener);
        }
    }



    /**
     * Starts recording, builds the handler pipeline and starts the poll thread, in that order. The
     * phase begins as PRE, or is moved straight to ASR_START when VAD is off.
     */
    public final synchronized void start() {
        LogUtil.d(TAG, "startRecognizer");
        startTime = SystemClock.elapsedRealtime();
        asrPhase = PHASE_RECOGNIZE_PRE;
        recognizing = true;
        // The provider is started before the poll thread exists. The thread's first log line
        // reports how many buffers are already queued.
        audioProvider.start();
        WebSocketChainHandler webSocketHandler;
        if (eventChain != null) {
            webSocketHandler = new WebSocketChainHandler(config.requestId, config.recognizeMode, config.wsTimeoutParam,paramsBundle);
            // Handlers are added with addFirst in this order: WebSocket, then Opus, then the PCM
            // save handler, then VAD.
            eventChain.addFirst("webSocketChainHandler", webSocketHandler);
            if ("pcm".equals(config.audioFormat) && config.opusEnabled) {
                OpusEncodeHandler opusHandler = new OpusEncodeHandler(config.opusParam);
                eventChain.addFirst("opusChainHandler", opusHandler);
            }
        }
        // With VAD on, the VadHandler gets this recognizer and later posts phase changes and
        // MSG_VAD_CLOSED itself.
        if (config.vadEnabled) {
            if (config.vadOutLogEnabled && eventChain!=null) {
                PcmSaveHandler pcmSaveHandler = new PcmSaveHandler();
                eventChain.addFirst("vadOutAudioLogHandler", pcmSaveHandler);
            }
            VadHandler vadHandler = new VadHandler(config.frontVadTime, config.endVadTime, config.audioFormat, this, config.vadParam);
            if (eventChain!=null) {
                eventChain.addFirst("vadChainHandler", vadHandler);
            }
        } else {
            // No VAD handler will ever post MSG_VAD_CLOSED. Setting FLAG_VAD here lets stateFlags
            // still reach 7, and the session skips the PRE phase entirely.
            asrPhase = PHASE_ASR_START;
            addStateFlag(FLAG_VAD);
        }
        // In debug mode the raw audio is also written to a randomly named file in the matching
        // cache directory. Formats other than "pcm" and "opus" leave fileStore null.
        if (VivoAsrSpeechCore.isDebugEnable()) {
            if ("pcm".equals(config.audioFormat)) {
                File pcmFile = new File(VivoAsrSpeechCore.getPcmFileCacheDir(), FileStoreManager.getRandomPcmFileName());
                fileStore = new PcmFileStore(pcmFile.getAbsolutePath(), false);
            } else if ("opus".equals(config.audioFormat)) {
                File opusFile = new File(VivoAsrSpeechCore.getOpusFileCacheDir(), FileStoreManager.getRandomOpusFileName());
                fileStore = new OpusFileStore(opusFile.getAbsolutePath(), false);
            }
        }
        // The thread gets its own references to provider, file store and pipeline. It clears the
        // pipeline reference when it ends.
        pollThread = new AudioPollThread(audioProvider, fileStore, eventChain);
        VivoAsrSpeechCore.getThreadPoolExecutor().execute(pollThread);
        if (eventChain != null) {
            eventChain.fireEvent(EVENT_RECOGNIZE_START, null);
        }
        // Mode 0 has no overall limit. Every other mode ends with error 30205 after
        // DEFAULT_TIMEOUT_MS unless the pending message is removed first.
        if (config.recognizeMode != 0) {
            AsrMessageThread.sendDelayedMessage(MSG_TOTAL_TIMEOUT, DEFAULT_TIMEOUT_MS);
        }
        if (eventListener != null) {
            eventListener.onRecognizeStart();
        }
    }


    /**
     * Ends audio capture but keeps waiting for results. The reason is uploaded because stopReason
     * is set first.
     */
    public final synchronized void stop() {
        stopReason = "user_stop";
        stopAsr();
    }

    /**
     * Ends the whole session at once, skipping the stop phase. The reason becomes the endReason in
     * the final report.
     */
    public final synchronized void cancel() {
        endReason = "user_cancle";
        close();
    }


    public final synchronized void close() {
        closeAsr();
    }



    /**
     * Separate entry point used by the VAD timeouts in handleMessage2, which set their own
     * stopReason first.
     */
    public final synchronized void stopAsr() {
        stopAsrInternal();
    }

    /**
     * Bits are only ever added here. Only reset() clears them.
     */
    public final void addStateFlag(int flag) {
        synchronized (lock) {
            stateFlags |= flag;
        }
    }

    /**
     * Called after each of the three close messages. It does nothing until the last of them has
     * set its bit.
     */
    public final synchronized void onAllModulesClosed() {
        // Exact equality with 7: for example, after MSG_RECORD_STOP (1) and MSG_WS_CLOSED (4)
        // stateFlags is 5, so nothing happens until MSG_VAD_CLOSED adds 2.
        if (stateFlags == FLAG_ALL_CLOSED) {
            LogUtil.i(TAG, "所有模块已经关闭成功");
            // Drops pending timeouts and stops the message thread, so no message posted after this
            // point is handled.
            AsrMessageThread.removeAllCallbacks();
            AsrMessageThread.quitThread();
            endTime = SystemClock.elapsedRealtime();

            if (eventListener != null) {
                eventListener.onRecognizeEnd();
            }
            endTime = SystemClock.elapsedRealtime();
            String reason = endReason;
            int errCode = errorCode;
            Map<String, String> data = buildReportParams();
            // Durations are only reported for sessions without an error code. Error sessions
            // report just the shared fields below.
            if (errCode == 0) {
                // Each difference is clamped at 0, which also covers a stamp that was never set.
                // For example, startTime 1200 and endTime 5000 give 3800, while firstTextTime 0
                // with vadStartTime 1500 gives -1500, reported as 0.
                long totalDuration = endTime - startTime;
                if (totalDuration < 0) {
                    totalDuration = 0L;
                }
                data.put("totalDuration", String.valueOf(totalDuration));
                long vadDuration = speakStartTime - vadStartTime;
                if (vadDuration < 0) {
                    vadDuration = 0L;
                }
                data.put("vadCheckSpeakStartDuration", String.valueOf(vadDuration));
                long firstDuration = firstTextTime - vadStartTime;
                if (firstDuration < 0) {
                    firstDuration = 0L;
                }
                data.put("asrFirstTextDuration", String.valueOf(firstDuration));


                // Measured from the moment audio stopped (asrStopTime) to the final text, not from
                // the start of the session.
                long lastDuration = lastTextTime - asrStopTime;
                if (lastDuration < 0) {
                    lastDuration = 0L;
                }
                data.put("asrLastTextDuration", String.valueOf(lastDuration));

                // Only mode 2 reports NLU time. In that mode nluStartTime is set when the final
                // ASR text arrives and nluEndTime when the last NLU result arrives.
                if (config.recognizeMode == 2) {
                    long nluDuration = nluEndTime - nluStartTime;
                    if (nluDuration < 0) {
                        nluDuration = 0L;
                    }
                    data.put("nluDuration", String.valueOf(nluDuration));
                }
            }

            // These fields are reported in every case, including errors. sessionId is passed
            // through String.valueOf, so a missing id is sent as "null".
            data.put("connReuse", String.valueOf(connReuse));
            data.put("pro_id", config.proId);
            data.put("is_text", String.valueOf(!TextUtils.isEmpty(resultText)));
            data.put("sid", String.valueOf(sessionId));
            data.put("endReason", reason);
            data.put("errorCode", String.valueOf(errCode));
            // Reset runs after the upload, because the report reads the timing fields that reset()
            // clears.
            DataTracker.getInstance().upload("S33|10024", data);
            reset();
        }
    }


    /**
     * Acts only in PRE or ASR_START. In STOP or CLOSE it does nothing, so repeated stops are
     * ignored.
     */
    public final synchronized void stopAsrInternal() {
        // No speech was found before the stop. Pending timeouts are dropped and MSG_NO_SPEAK is
        // posted, so the session ends through the error branch with code 30206.
        if (PHASE_RECOGNIZE_PRE.equals(asrPhase)) {
            LogUtil.i(TAG, "执行停止ASR识别，PHASE_RECOGNIZE_PRE");
            asrPhase = PHASE_ASR_STOP;
            AsrMessageThread.removeAllCallbacks();
            AsrMessageThread.sendMessage(MSG_NO_SPEAK);
            stopAudio();
            if (!TextUtils.isEmpty(stopReason)) {
                uploadStop(stopReason);
            }
        } else if (PHASE_ASR_START.equals(this.asrPhase)) {
            // Speech is in progress. Audio stops and EVENT_ASR_STOP goes down the pipeline so the
            // remaining handlers can finish and results can still arrive.
            LogUtil.i(TAG, "执行停止ASR识别");
            if (recognizeCallback != null) {
                recognizeCallback.onSpeechEnd();
            }
            asrPhase = PHASE_ASR_STOP;
            stopAudio();
            if (eventChain != null) {
                eventChain.fireEvent(EVENT_ASR_STOP, null);
            }
            // stopReason starts as null and reset() sets it to "". Either value skips the upload,
            // so only an explicit stop cause is reported.
            if (!TextUtils.isEmpty(stopReason)) {
                uploadStop(stopReason);
            }
        }
    }

    /**
     * The recognizing flag makes this run once per start(). asrStopTime is stamped here and later
     * used for asrLastTextDuration.
     */
    public final synchronized void stopAudio() {
        // A second call, for example closeAsr after stopAsrInternal, returns here without touching
        // the provider again.
        if (!recognizing) {
            return;
        }
        LogUtil.i(TAG, "close audio data provider and stop poll thread");
        if (audioProvider != null) {
            audioProvider.stop();
        }
        if (pollThread != null) {
            pollThread.stopPollThread();
        }
        // In modes other than 1 this is also reached when the final ASR text arrives, while NLU is
        // still pending.
        asrStopTime = SystemClock.elapsedRealtime();
        recognizing = false;
    }


    /**
     * Requires asrPhase to be set, so it must follow start(). Once in CLOSE it does nothing.
     */
    public final synchronized void closeAsr() {
        boolean isDoingAsr;
        // Audio is only still running in PRE and ASR_START. In STOP it was already stopped.
        isDoingAsr = asrPhase.equals(PHASE_RECOGNIZE_PRE) || asrPhase.equals(PHASE_ASR_START);
        if (isDoingAsr) {
            stopAudio();
        }
        if (isDoingAsr || asrPhase.equals(PHASE_ASR_STOP)) {
            LogUtil.i(TAG, "执行关闭ASR识别");
            asrPhase = PHASE_RECOGNIZE_CLOSE;
            if (eventChain != null) {
                eventChain.fireEvent(EVENT_RECOGNIZE_CLOSE, null);
                // After the close event the pipeline is disabled, and reset() later destroys it.
                eventChain.disable();
            }
        }
    }

    /**
     * Clears the flags, reasons, error code and timing stamps used by one report. asrPhase,
     * recognizing, sessionId, resultText, connReuse and the NLU stamps keep their values.
     */
    public final synchronized void reset() {
        asrStopTime = 0L;
        eventChain.destroy();
        stateFlags = 0;
        vadFlagA = 0;
        vadFlagB = 0;
        stopReason = "";
        endReason = "";
        errorCode = 0;
        startTime = 0;
        endTime = 0;
        vadStartTime = 0;
        asrStopTime = 0;
        speakStartTime = 0;
        firstTextTime = 0;
        lastTextTime = 0;
        AsrTimingTracker.clearAll();
    }

    /**
     * Builds the fields shared by the stop report and the end report.
     */
    public final Map<String, String> buildReportParams() {
        Map<String, String> result = new HashMap<>();
        String sid = sessionId;
        int engineType = 1;
        // Without a session id the last stored engine type is reused. With one, the type is
        // derived and stored for later sessions: an id containing "@sbc" gives 2, any other id
        // gives 1.
        if (TextUtils.isEmpty(sid)) {
            engineType = SharedPrefsUtil.getInstance().getEngineType();
        } else {
            if (sid.contains(SBC_TAG)) {
                engineType = 2;
            } else {
                engineType = 1;
            }
            SharedPrefsUtil.getInstance().setEngineType(engineType);
        }
        result.put("engineType", String.valueOf(engineType));
        result.put("requestId", String.valueOf(config.requestId));
        result.put("asrStyle", String.valueOf(config.recognizeMode));
        result.put("businessName", VivoAsrSpeechCore.getBusinessName());
        result.put("sub_module", "online_asr");
        result.put("sub_version", String.valueOf(VivoAsrSpeechCore.getVersionCode()));
        result.put("local", "1");
        return result;
    }

    /**
     * Sent when a stop has a cause, separately from the end report sent once all modules have
     * closed.
     */
    public final void uploadStop(String stopReason) {
        Map<String, String> data = buildReportParams();
        data.put("stopReason", stopReason);
        DataTracker.getInstance().upload("S33|10023", data);
    }

    public final synchronized void setAsrPhase(String asrPhase) {
        LogUtil.i(TAG, "setAsrPhase asrPhase==" + asrPhase);
        this.asrPhase = asrPhase;
    }

    /**
     * Lets the caller push audio into the provider. Calls with null data, or without a provider,
     * are dropped.
     */
    public final synchronized void feedData(byte[] data, int len) {
        if (data != null && audioProvider != null) {
            audioProvider.onFeedData(data, len);
        }
    }

    /**
     * Runs on the AsrMessageThread started in the constructor.
     */
    private class MessageHandler implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            return handleMessage2(msg);
        }
    }

    /**
     * Returns false in every case, so the Handler's own handleMessage is also called after this,
     * as Handler.Callback specifies.
     */
    public final boolean handleMessage2(Message msg) {
        switch (msg.what) {
            // msg.obj carries the new phase string. onSpeechStart fires for any non-null phase,
            // and onAsrStart fires only when the phase is PHASE_ASR_START.
            case MSG_PHASE_CHANGED:
                Object phaseObj = msg.obj;
                if (phaseObj != null) {
                    setAsrPhase((String) phaseObj);
                    if (PHASE_ASR_START.equals(msg.obj)) {
                        if (eventListener != null) {
                            eventListener.onAsrStart();
                        }
                    }
                    if (recognizeCallback != null) {
                        recognizeCallback.onSpeechStart();
                    }
                    LogUtil.i(TAG, "ASR PHASE CHANGED phase=" + msg.obj);
                }
                break;
            // The pipeline event is fired under the instance monitor, as in start() and the stop
            // methods.
            case MSG_RECORD_START:
                if (recognizeCallback != null) {
                    recognizeCallback.onRecordStart();
                }
                synchronized (this) {
                    if (eventChain != null) {
                        eventChain.fireEvent(EVENT_RECORDER_START, null);
                    }
                }
                break;
            case MSG_RECORDING:
                if (eventListener != null) {
                    eventListener.onRecording();
                }
                break;
            // The recorder's close bit is set only after the debug file has been handed to
            // FileStoreManager.
            case MSG_RECORD_STOP:
                if (recognizeCallback != null) {
                    recognizeCallback.onRecordStop();
                }
                FileStoreManager.sortFile(fileStore);
                LogUtil.i(TAG, "录音设备已经关闭");
                addStateFlag(FLAG_RECORD);
                onAllModulesClosed();
                break;

            // A result code of 9 is treated as the final LASR result: it records the last-text
            // time once, finishes the timing and closes the session.
            case MSG_LASR_RESULT:
                WsLasrResult lasrResult = (WsLasrResult) msg.obj;
                if (lasrResult != null && lasrResult.getData() != null) {
                    eventListener.onLasrResult(lasrResult);
                    if (lasrResult.getCode() == 9) {
                        endReason = "normal_get_all_result";
                        if (lastTextTime == 0L) {
                            lastTextTime = SystemClock.elapsedRealtime();
                        }
                        AsrTimingTracker.finishTiming(2);
                        close();
                    }
                }
                break;
            // Each close message sets its own bit and then checks whether all three are now set.
            case MSG_WS_CLOSED:
                LogUtil.i(TAG, "WS模块已经关闭");
                addStateFlag(FLAG_WS);
                onAllModulesClosed();
                break;
            case MSG_VAD_CLOSED:
                LogUtil.i(TAG, "VAD模块已经关闭");
                addStateFlag(FLAG_VAD);
                onAllModulesClosed();
                break;
            // On the last NLU result the end time is stamped and the session closes. Earlier
            // results are only passed on.
            case MSG_NLU_RESULT:
                WsNluResult nluResult = (WsNluResult) msg.obj;
                if (nluResult != null) {
                    eventListener.onNluResult(nluResult);
                    if (nluResult.getData().isLast()) {
                        nluEndTime = System.currentTimeMillis();
                        close();
                    }
                }
                break;
            // The session id is taken only when a result is attached. connReuse is updated even
            // when it is not.
            case MSG_WS_HANDSHAKE:
                Object lastFinalObj = msg.obj;
                if (lastFinalObj != null) {
                    WsResult wsHandShakeResult = (WsResult) lastFinalObj;
                    sessionId = wsHandShakeResult.getSid();
                    eventListener.onWsShakeHandSuccess(wsHandShakeResult);
                }
                connReuse = msg.arg1;
                break;
            // The first result fires EVENT_RECOGNIZE_START_SPEAK and records the first-text time.
            // Every later result fires EVENT_RECOGNIZE_WS_RESULT_ASR.
            case MSG_ASR_RESULT:
                synchronized (this) {
                    // Both flags are 0 only before the first result. vadFlagA takes vadFlagB's
                    // value (0), and vadFlagB becomes 2, so this branch is not taken again until
                    // reset().
                    if (vadFlagA == 0 && vadFlagB == 0) {
                        vadFlagA = vadFlagB;
                        vadFlagB = 2;
                        eventChain.fireEvent(EVENT_RECOGNIZE_START_SPEAK, null);
                        // Event 5007 carries the first-byte duration from AsrTimingTracker and is
                        // sent only once per session.
                        if (firstTextTime == 0L) {
                            firstTextTime = SystemClock.elapsedRealtime();
                            Bundle bundle = new Bundle();
                            bundle.putString("first_asr_duration", String.valueOf(AsrTimingTracker.getFirstByteDuration()));
                            if (eventListener != null) {
                                eventListener.onEvent(5007, bundle);
                            }
                        }
                    } else {
                        eventChain.fireEvent(EVENT_RECOGNIZE_WS_RESULT_ASR, null);
                    }

                }
                WsAsrResult asrResult = (WsAsrResult) msg.obj;
                if (asrResult != null && asrResult.getData() != null) {
                    // Empty partial texts are not passed to the listener, but they still overwrite
                    // resultText.
                    resultText = asrResult.getData().getText();
                    if (!TextUtils.isEmpty(resultText)) {
                        eventListener.onAsrResult(asrResult);
                    }

                    // Only the result marked as last ends recognition. A code of 10008 on it also
                    // raises event 5008.
                    if (asrResult.getData().isLast()) {
                        if (asrResult.getCode() == 10008) {
                            if (eventListener != null) {
                                eventListener.onEvent(5008, null);
                            }
                        }
                        if (!TextUtils.isEmpty(resultText)) {
                            // The end reason records whether the result came with VAD code 1.
                            if (asrResult.getVadCode() == 1) {
                                endReason = "cloud_vad_get_all_result";
                            } else {
                                endReason = "normal_get_all_result";
                            }
                            if (lastTextTime == 0) {
                                lastTextTime = SystemClock.elapsedRealtime();
                            }
                            AsrTimingTracker.finishTiming(2);
                            // Mode 1 ends right after the final ASR text. Other modes only stop
                            // the audio and stamp nluStartTime, so the session stays open until
                            // the last NLU result or a timeout.
                            if (config.recognizeMode == 1) {
                                close();
                            } else {
                                nluStartTime = System.currentTimeMillis();
                                stopAudio();
                            }
                        } else {
                            // A final result with no text is reported as error 30213, which closes
                            // the session through handleError.
                            handleError(new SpeechException(30213, "get response, but no result data return"), null);
                            endReason = "no_result_data";
                        }
                    }
                }
                break;
            // Both VAD-driven stops set their own stopReason and take the normal stop path, so
            // they are uploaded like a user stop.
            case MSG_VAD_END_CHECK:
                LogUtil.i(TAG, "vad end check生效");
                stopReason = "vad_end_check_active";
                stopAsr();
                break;
            case MSG_VAD_TEXT_TIMEOUT:
                LogUtil.i(TAG, "兜底生效");
                stopReason = "vad_check_text_over_time";
                stopAsr();
                break;
            // All these codes end the session with an error. An attached exception is reported
            // as-is; otherwise an error is built for timeouts and no-speech, and the other codes
            // do nothing.
            case MSG_VAD_BEGIN_TIMEOUT:
            case MSG_TOTAL_TIMEOUT:
            case MSG_ERROR_13://录音出错
            case MSG_ERROR_14:
            case MSG_ASR_TIMEOUT://ASR超时
            case MSG_TTS_TIMEOUT:
            case MSG_NLU_TIMEOUT:
            case MSG_ERROR_9:
            case MSG_NO_SPEAK:
            case MSG_ERROR_19:
                LogUtil.i(TAG, "!!!!!异常发生" + " code =" + msg.what);
                if (msg.obj instanceof SpeechException) {
                    handleError((SpeechException) msg.obj, null);
                    endReason = "exception";
                    errorCode = ((SpeechException) msg.obj).getCode();
                } else if (msg.obj instanceof ServerRemoteException) {
                    handleError(null, (ServerRemoteException) msg.obj);
                    endReason = "net_remote_exception";
                    errorCode = ((ServerRemoteException) msg.obj).getCode();
                } else {
                    SpeechException se;
                    if (MSG_VAD_BEGIN_TIMEOUT == msg.what) {
                        // The same timeout gives two errors: 30200 when speakStartTime was never
                        // set, or 30214 once speech had started.
                        if (speakStartTime == 0L) {
                            se = new SpeechException(30200, "用户没有说话");
                        } else {
                            se = new SpeechException(30214, "网络不好或语音质量不好");
                        }
                        handleError(se, null);
                        errorCode = se.getCode();
                        endReason = "vad_begin_chckout_over_time";
                    } else if (MSG_ASR_TIMEOUT == msg.what) {
                        se = new SpeechException(30201, "获取ASR结果超时");
                        handleError(se, null);
                        endReason = "get_asr_result_over_time";
                        errorCode = se.getCode();
                    } else if (MSG_TTS_TIMEOUT == msg.what) {
                        se = new SpeechException(30202, "获取TTS结果超时");
                        handleError(se, null);
                        endReason = "get_tts_result_over_time";
                        errorCode = se.getCode();
                    } else if (MSG_NLU_TIMEOUT == msg.what) {
                        se = new SpeechException(30203, "获取NLU结果超时");
                        handleError(se, null);
                        endReason = "get_nlu_result_over_time";
                        errorCode = se.getCode();
                    } else if (MSG_TOTAL_TIMEOUT == msg.what) {
                        se = new SpeechException(30205, "语音识别总时间超时");
                        handleError(se, null);
                        endReason = "total_over_time";
                        errorCode = se.getCode();
                    } else if (MSG_NO_SPEAK == msg.what) {
                        se = new SpeechException(30206, "用户没有说话");
                        handleError(se, null);
                        endReason = "user_no_speak";
                        errorCode = se.getCode();
                    }
                }
                break;

            default:
                break;
        }
        return false;
    }


    /**
     * Reports an error at most while the session is not yet closed, then closes it. Errors that
     * arrive after closing are dropped.
     */
    public final synchronized void handleError(SpeechException e, ServerRemoteException serverException) {
        LogUtil.d(TAG, "handleOnError");
        if (PHASE_RECOGNIZE_CLOSE.equals(asrPhase)) {
            return;
        }
        if (eventListener != null) {
            eventListener.onRecognizedError(e, serverException);
        }
        // An error in PRE or ASR_START also stops audio through closeAsr.
        closeAsr();
    }


    /**
     * Pulls audio buffers from the provider on a pool thread until stopped or poisoned, and passes
     * each buffer to the pipeline and then to the debug file store.
     */
    public static final class AudioPollThread implements Runnable {

        public DefaultAudioProvider audioProvider;
        public IFileStore fileStore;
        public ChannelPipeline eventChain;
        public boolean hasStartedRecording = false;
        /**
         * Cleared by stopPollThread and again in the finally block, ending the loop.
         */
        public boolean running = true;

        public AudioPollThread(DefaultAudioProvider audioProvider,
                        IFileStore fileStore,
                        ChannelPipeline eventChain) {
            this.audioProvider = audioProvider;
            this.fileStore = fileStore;
            this.eventChain = eventChain;
        }

        /**
         * Besides clearing the flag, it queues a poison buffer that run() recognises through
         * isPoisonData and breaks on.
         */
        public final synchronized void stopPollThread() {
            LogUtil.i("PollAudioDataThread", "call stopPollThread");
            running = false;
            if (audioProvider != null) {
                audioProvider.putPoisonData();
            }
        }

        @Override
        public void run() {
            LogUtil.i("PollAudioDataThread", "PollAudioDataThread start");
            if (audioProvider == null) {
                LogUtil.e("PollAudioDataThread", "PollAudioDataThread audioProvider == null");
                return;
            }
            LogUtil.i("PollAudioDataThread", "queue size before run =" +audioProvider.getQueueSize());
            try {
                // Null buffers are skipped and the loop polls again while running is still true.
                while (running) {
                    byte[] buffer = audioProvider.poolAudioData();
                    if (buffer != null) {
                        if (audioProvider.isPoisonData(buffer)) {
                            LogUtil.i("PollAudioDataThread", "pollAudioData get poison data");
                            break;
                        }
                        // MSG_RECORDING is sent on the first real buffer only, not when the
                        // provider starts.
                        if (!hasStartedRecording) {
                            hasStartedRecording = true;
                            AsrMessageThread.sendMessage(MSG_RECORDING);
                        }
                        if (eventChain != null) {
                            eventChain.fireEvent(EVENT_RECOGNIZE_PROCESS_PCM_DATA, buffer);
                        }
                        // The file store receives the same buffer after the pipeline has handled
                        // it.
                        if (fileStore != null) {
                            fileStore.write(buffer, 0, buffer.length);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e("PollAudioDataThread", "PollAudioDataThread error e=" + e.toString());
                // Any failure while reading or processing audio ends the session through
                // MSG_ERROR_19. Other exceptions are wrapped as code 30210 with their message.
                if (e instanceof SpeechException) {
                    AsrMessageThread.sendMessage(MSG_ERROR_19, e);
                } else {
                    AsrMessageThread.sendMessage(MSG_ERROR_19, new SpeechException(30210, e.getMessage()));
                }
            } finally {
                LogUtil.i("PollAudioDataThread", "PollAudioDataThread 采集线程关闭");
                running = false;
                if (fileStore != null) {
                    // The debug file is closed on every exit path: poison, stop flag or exception.
                    fileStore.stop(false);
                }
                // Dropping the pipeline reference keeps this thread from using it after it ends.
                eventChain = null;
            }
        }
    }

    /**
     * 识别配置
     */
    public static final class RecognizeConfig {

        public int pingInterval;
        public String appId;
        public String appKey;
        public String lang;
        public long requestId;
        public int punctuation;
        public boolean chinese2digital;
        public String businessInfo;
        public boolean pinyin;
        public int frontVadTime;
        public int endVadTime;
        public int asrTimeout;
        public int nluTimeout;
        public String nluInfo;
        /**
         * 0 means no total timeout, 1 closes after the final ASR text, and 2 also waits for NLU
         * and reports nluDuration. It is also sent to the server as "mode".
         */
        public int recognizeMode;
        public int nbest;
        /**
         * Compared against "pcm" and "opus": it chooses the audio_type parameter, whether Opus
         * encoding is added and which debug file store is used.
         */
        public String audioFormat;
        /**
         * Only takes effect when audioFormat is "pcm".
         */
        public boolean opusEnabled;
        public int opusParam;
        public String wsTimeoutParam;
        public String vadParam;
        public boolean vadOutLogEnabled;
        public int reserved;
        /**
         * When false, no VAD handler is added and start() marks VAD as already closed.
         */
        public boolean vadEnabled;

        public String proId;
        /**
         * Required by start(). The constructor also registers the recognizer's audio listener on
         * it.
         */
        public DefaultAudioProvider audioProvider;
    }
}
