/*
 * Runs one offline speech recognition session at a time over a native engine, an
 * AudioDataGenerator thread, an optional VAD and a HandlerThread. Audio flows from the provider
 * through audioCallback into the VAD and the engine, and results return through ResultParser.
 * Timers and listener callbacks are posted to EventHandler and run in order on the handler thread.
 * Timeouts, errors and stops all end in stopWithReason, which acts once per session. engineState
 * is 0 until initEngine finishes, 1 if init failed and 2 when ready; if start comes first,
 * initEngine later starts the engine.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.impl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.data.AudioRecorderDataProvider;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.internal.audio.exception.AudioException;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadProcess;
import com.vivo.speechsdk.core.vivospeech.asroffline.OfflineAsrEngine;
import com.vivo.speechsdk.core.vivospeech.asroffline.audio.vad.VadListener;
import com.vivo.speechsdk.core.vivospeech.asroffline.engine.NativeRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asroffline.engine.NativeRecognizerEngine;
import com.vivo.speechsdk.core.vivospeech.asroffline.engine.PerformanceTimer;
import com.vivo.speechsdk.core.vivospeech.asroffline.proxy.ProxyMethod;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeechRecognizerImpl implements OfflineAsrEngine {
    public static final String END_TEXT_DURATION_KEY = "key_end_text_duration";
    public static final int ENGINE_TIMEOUT_MS = 60000;
    public static final String ERROR_CODE_KEY = "key_error_code";
    public static final String FIRST_TEXT_DURATION_KEY = "key_first_text_duration";
    public static final String STOP_REASON_KEY = "key_stop_reason";
    public static final String VAD_DURATION_KEY = "key_vad_duration";
    public static final int DESTROYED_CODE = 999;
    /**
     * Delay in milliseconds for message 102; it is re-armed at audio start and on each new result
     * text.
     */
    public int asrTimeout;
    public NativeRecognizerEngine asrEngine;
    public AudioDataGenerator audioGenerator;
    /**
     * Audio data goes straight to the VAD and the engine on the generator thread. Record start,
     * record end, errors and volume are posted to the handler instead.
     */
    public AudioDataGenerator.AudioDataListener audioCallback = new AudioDataGenerator.AudioDataListener() {
        @Override
        public final void onStart() {
            if (SpeechRecognizerImpl.this.vadEnabled) {
                LogUtil.i("SpeechRecognizerImpl", "vad begin ");
                // Event 5005 is posted without a bundle, so onEvent receives null for it.
                SpeechRecognizerImpl.this.handler.obtainMessage(107, 5005, 0).sendToTarget();
                // If no result text arrives within vadFrontTime ms, message 100 reports that the
                // user did not speak.
                SpeechRecognizerImpl.this.handler.sendEmptyMessageDelayed(100, SpeechRecognizerImpl.this.vadFrontTime);
            }
            SpeechRecognizerImpl.resetFakeVad(SpeechRecognizerImpl.this);
            SpeechRecognizerImpl.this.handler.obtainMessage(103).sendToTarget();
        }

        @Override
        public final void onStop() {
            SpeechRecognizerImpl.this.handler.obtainMessage(104).sendToTarget();
        }

        @Override
        public final void onError(AudioException exception) {
            // The audio error code travels in arg1 and the message text in obj, as case 108
            // expects.
            SpeechRecognizerImpl.this.handler.obtainMessage(108, exception.getCode(), 0, exception.getMessage()).sendToTarget();
        }

        @Override
        public final void onAudioData(byte[] data, int length) {
            VadProcess vadProcess = SpeechRecognizerImpl.this.vadProcess;
            if (vadProcess != null) {
                vadProcess.onCheckAudioData(data);
            }
            PerformanceTimer.markStartOnce(1000003);
            SpeechRecognizerImpl.this.asrEngine.writeData(data, length);
        }

        @Override
        public final void onAudioDataProcess(byte[] data, int length, int volume) {
            PerformanceTimer.endStage(1000002);
            // Length goes in arg1 and volume in arg2, matching case 109.
            SpeechRecognizerImpl.this.handler.obtainMessage(109, length, volume, data).sendToTarget();
        }
    };
    public int engineState = 0;
    public EventHandler handler;
    public HandlerThread handlerThread;
    /**
     * Set true by start and cleared only when message 104 is handled, so start refuses a new
     * session until record end has been delivered.
     */
    public volatile boolean listening = false;
    public IRecognizeListener listener;
    public NativeRecognizeListener resultCallback;
    public Bundle resultBundle;
    /**
     * Guards stopWithReason so each session stops only once; start resets it.
     */
    public volatile boolean stopped = false;
    public volatile boolean destroyed = false;
    public Bundle params;
    public VadProcess vadProcess;
    public boolean vadEnabled = true;
    public int vadEndTime;
    public int vadFrontTime;
    public VadListener vadCallback = new VadListener() {
        @Override
        public final void onVadSpeech() {
            // Only the first speech detection of a session records this duration.
            if (!SpeechRecognizerImpl.this.resultBundle.containsKey("key_vad_duration")) {
                SpeechRecognizerImpl.this.resultBundle.putLong("key_vad_duration", PerformanceTimer.getElapsed(1000005));
            }
            // While the front timeout is still pending, which lasts until the first non-empty
            // result, no end timer is armed. After that, each speech detection pushes message 101
            // back; with vadEndTime 1000, the session stops 900 ms after the last detected speech.
            if (!SpeechRecognizerImpl.this.handler.hasMessages(100)) {
                PerformanceTimer.markStartRepeatable(1000007);
                SpeechRecognizerImpl.this.handler.removeMessages(101);
                SpeechRecognizerImpl.this.handler.sendEmptyMessageDelayed(101, SpeechRecognizerImpl.this.vadEndTime - 100);
                LogUtil.d("SpeechRecognizerImpl", "reset end vad ");
            }
        }

        @Override
        public final void onVadStop() {
            SpeechRecognizerImpl.this.handler.removeMessages(100);
            SpeechRecognizerImpl.this.handler.removeMessages(101);
            LogUtil.i("SpeechRecognizerImpl", "vad closed");
        }
    };

    public SpeechRecognizerImpl() {
        HandlerThread thread = new HandlerThread("SpeechRecognizerImpl_handlerThread");
        this.handlerThread = thread;
        thread.start();
        this.asrEngine = new NativeRecognizerEngine();
        this.resultCallback = new ResultParser();
        // The handler is bound to the thread's looper, so the thread must be started first, as it
        // is above.
        this.handler = new EventHandler(this.handlerThread.getLooper());
        this.resultBundle = new Bundle();
    }

    /**
     * Restarts the asr timeout: message 102 stops the session asrTimeout ms after the latest call.
     */
    public static void resetFakeVad(SpeechRecognizerImpl recognizer) {
        LogUtil.d("SpeechRecognizerImpl", "reset fake vad | " + recognizer.asrTimeout);
        recognizer.handler.removeMessages(102);
        recognizer.handler.sendEmptyMessageDelayed(102, recognizer.asrTimeout);
    }

    @Override
    @ProxyMethod(sync = false, checkParent = false)
    @Keep
    public long initEngine(Context context, Bundle bundle) {
        // The native init runs outside the lock, so destroy or start may run while it is in
        // progress; the block below sees what they did.
        int init = this.asrEngine.init(bundle.getString("key_asr_res_path"));
        synchronized (this) {
            // A destroy during init wins: the freshly initialised engine is destroyed and 999 is
            // returned.
            if (this.destroyed) {
                LogUtil.d("SpeechRecognizerImpl", "engine init end but user destoryed !!! ");
                this.asrEngine.destroy();
                return 999L;
            }
            this.engineState = init == 0 ? 2 : 1;
            // If listening is set, start already ran while the engine was not ready. The engine is
            // started here with the saved params, and the waiting audio thread is released.
            if (this.listening) {
                if (init != 0) {
                    this.handler.obtainMessage(108, 30002, 0, "Engine Init Failed ").sendToTarget();
                    LogUtil.d("SpeechRecognizerImpl", "stop reason | engine init failed ");
                } else if (this.asrEngine.start(this.params, this.resultCallback) != 0) {
                    this.handler.obtainMessage(108, 30121, 0, "Engine Start Failed ").sendToTarget();
                    LogUtil.d("SpeechRecognizerImpl", "stop reason | engine start failed ");
                } else if (this.audioGenerator != null) {
                    this.audioGenerator.notifyEngineStart();
                    LogUtil.d("SpeechRecognizerImpl", "notifyEngineStart");
                }
            } else {
                LogUtil.d("SpeechRecognizerImpl", "mIsListening | " + this.listening);
            }
        }
        // init result in the high 32 bits, engine state value in the low bits
        return ((long) init) << 32 | this.asrEngine.lastError;
    }

    @Override
    @Keep
    public boolean isListening() {
        return this.listening;
    }

    @Override
    @Keep
    public synchronized int cancel() {
        this.asrEngine.cancel();
        stopWithReason("user cancel");
        return 0;
    }

    @Override
    @Keep
    public synchronized void destroy() {
        LogUtil.d("SpeechRecognizerImpl", "stop reason | user destroy");
        shutdown();
    }

    @Override
    @ProxyMethod(log = false)
    @Keep
    public synchronized void feedAudioData(byte[] data, int length) {
        if (this.audioGenerator != null) {
            this.audioGenerator.feedAudio(data, length);
        }
    }

    @Override
    @Keep
    public synchronized int start(Bundle bundle, IRecognizeListener recognizeListener) {
        int result;
        // Checked in this order: a destroyed recognizer gives 30001, a failed init 30002 and an
        // active session 30211.
        if (this.destroyed) {
            return 30001;
        }
        if (this.engineState == 1) {
            return 30002;
        }
        if (this.listening) {
            return 30211;
        }
        this.params = bundle;
        this.resultBundle.clear();
        PerformanceTimer.markStartOnce(1000006);
        // While the engine is not ready (state 0), result stays 0 and the session is set up
        // anyway; audio is cached until initEngine starts the engine.
        if (this.engineState == 2) {
            result = this.asrEngine.start(bundle, this.resultCallback);
        } else {
            result = 0;
        }
        if (result == 0) {
            this.listener = recognizeListener;
            this.vadEnabled = bundle.getBoolean("key_vad_enable", true);
            this.vadFrontTime = bundle.getInt("key_vad_front_time");
            this.vadEndTime = bundle.getInt("key_vad_end_time");
            this.asrTimeout = bundle.getInt("key_asr_time_out");
            PerformanceTimer.markStartRepeatable(1000002);
            PerformanceTimer.markStartRepeatable(1000004);
            this.audioGenerator = new AudioDataGenerator(bundle, this.engineState == 2);
            DefaultAudioProvider audioProvider;
            // By default audio comes from the built-in recorder. Otherwise the provider only gets
            // audio from feedAudioData.
            if (bundle.getBoolean("key_inner_recorder", true)) {
                audioProvider = new AudioRecorderDataProvider(bundle.getInt("key_audio_source"), bundle.getInt("key_sample_rate_hz"), bundle.getInt("key_channel_config"), bundle.getInt("key_audio_format"), bundle.getInt("key_session_id"));
            } else {
                audioProvider = new DefaultAudioProvider();
            }
            audioProvider.setProviderListener(this.audioCallback);
            this.audioGenerator.setAudioProvider(audioProvider);
            // The provider and listener are set before the generator is submitted, because run
            // reads the provider once at its start.
            this.audioGenerator.listener = this.audioCallback;
            DefaultThreadCachePool.getInstance().execute(this.audioGenerator);
            if (this.vadEnabled) {
                PerformanceTimer.markStartOnce(1000005);
                this.vadProcess = new VadProcess(this.vadCallback, "pcm", "");
                this.vadProcess.start();
            }
            // Message 110 caps the whole session at 60 seconds, whether or not there is speech.
            this.handler.sendEmptyMessageDelayed(110, 60000L);
            this.listening = true;
            this.stopped = false;
        }
        return result;
    }

    @Override
    @Keep
    public synchronized int stop() {
        stopWithReason("user stop");
        return 0;
    }

    @Override
    public final synchronized void updateHotWords(String[] hotWords, IUpdateHotWordListener updateListener) {
    }

    public final synchronized void stopWithReason(String reason) {
        // Stops the engine, records the reason for the final result bundle and releases resources;
        // later calls in the same session do nothing.
        if (!this.stopped) {
            this.stopped = true;
            LogUtil.d("SpeechRecognizerImpl", "stop reason | " + reason);
            this.asrEngine.stop();
            this.resultBundle.putString("key_stop_reason", reason);
            releaseResources();
        }
    }

    /**
     * Removes pending timers so none fires after the stop, and stopAudio ends the generator loop.
     * Message 111 with vad code 0 calls this without marking the session stopped.
     */
    public final synchronized void releaseResources() {
        if (this.vadProcess != null) {
            this.vadProcess.stop();
            this.vadProcess = null;
        }
        this.handler.removeMessages(100);
        this.handler.removeMessages(101);
        this.handler.removeMessages(102);
        this.handler.removeMessages(110);
        if (this.audioGenerator != null) {
            this.audioGenerator.stopAudio();
        }
    }

    public final synchronized void shutdown() {
        // destroyed is set before stopping, so an initEngine still in progress destroys the engine
        // itself. Queued messages are then dropped and the handler thread quits, so no further
        // listener callbacks run.
        this.destroyed = true;
        stopWithReason("user destory");
        this.asrEngine.destroy();
        this.handler.removeCallbacksAndMessages(null);
        this.handlerThread.quit();
    }

    public final class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message message) {
            // Codes match the senders above: 100 to 102 and 110 are timeouts, 103 and 104 are
            // record start and end, 107 is events, 108 is errors, 109 is audio and volume, and 111
            // is the final result.
            switch (message.what) {
                case 100:
                    SpeechRecognizerImpl.this.listener.onError(30206, "The user didn't speak");
                    SpeechRecognizerImpl.this.stopWithReason("vad begin timeout");
                    return;
                case 101:
                    SpeechRecognizerImpl.this.stopWithReason("vad end timeout");
                    return;
                case 103:
                    SpeechRecognizerImpl.this.listener.onRecordStart();
                    return;
                case 107:
                    SpeechRecognizerImpl.this.listener.onEvent(message.arg1, (Bundle) message.obj);
                    return;
                case 109:
                    SpeechRecognizerImpl.this.listener.onAudioProcess((byte[]) message.obj, message.arg1);
                    SpeechRecognizerImpl.this.listener.onVolumeChanged(message.arg2);
                    return;
                case 110:
                    SpeechRecognizerImpl.this.stopWithReason("server timeout");
                    SpeechRecognizerImpl.this.listener.onEvent(5008, null);
                    return;
                case 111:
                    // arg1 is the vad_code of the final result: 0 only releases resources, and any
                    // other value stops the session.
                    if (message.arg1 == 0) {
                        SpeechRecognizerImpl.this.releaseResources();
                        return;
                    } else {
                        SpeechRecognizerImpl.this.stopWithReason("engine vad end timeout");
                        return;
                    }
                case 102:
                    SpeechRecognizerImpl.this.stopWithReason("asr timeout");
                    return;
                case 104:
                    // Clearing listening here lets start accept a new session. Event 60000 carries
                    // the stop reason, the durations and any error code gathered in resultBundle.
                    SpeechRecognizerImpl.this.listening = false;
                    SpeechRecognizerImpl.this.listener.onRecordEnd();
                    SpeechRecognizerImpl.this.listener.onEvent(60000, SpeechRecognizerImpl.this.resultBundle);
                    SpeechRecognizerImpl.this.listener.onEnd();
                    return;
                case 108:
                    String errorMessage = (String) message.obj;
                    SpeechRecognizerImpl.this.listener.onError(message.arg1, errorMessage);
                    // The code is stored before stopping, so it is in the bundle delivered with
                    // event 60000.
                    SpeechRecognizerImpl.this.resultBundle.putInt("key_error_code", message.arg1);
                    SpeechRecognizerImpl.this.stopWithReason("error");
                    return;
                default:
                    return;
            }
        }
    }

    public final class ResultParser implements NativeRecognizeListener {
        /**
         * The last non-empty intermediate text, used to skip repeated partial results; it is null
         * after a final result.
         */
        public String lastResult;

        public ResultParser() {
        }

        @Override
        public final void onResult(String json, boolean isLast) {
            // mask the recognized text before logging
            String logText;
            // The recognised text is replaced before logging; a payload that is not JSON is logged
            // as it is.
            if (TextUtils.isEmpty(json)) {
                logText = "null";
            } else {
                try {
                    JSONObject masked = new JSONObject(json);
                    if (masked.has("result")) {
                        masked.put("result", "XXXXXXXX");
                    }
                    logText = masked.toString();
                } catch (JSONException e) {
                    logText = json;
                }
            }
            LogUtil.d("SpeechRecognizerImpl", "onResult | " + logText + " isLast " + isLast);
            String text = "";
            String lastPunct = "";
            int vadCode = 0;
            if (!TextUtils.isEmpty(json)) {
                // Any non-empty payload counts as the user speaking and cancels the front timeout.
                if (SpeechRecognizerImpl.this.handler.hasMessages(100)) {
                    LogUtil.d("SpeechRecognizerImpl", "remove vad begin check");
                    SpeechRecognizerImpl.this.handler.removeMessages(100);
                }
                try {
                    JSONObject jSONObject = new JSONObject(json);
                    text = jSONObject.optString("result", "");
                    lastPunct = jSONObject.optString("lastpunct", "");
                    vadCode = jSONObject.optInt("vad_code", 0);
                } catch (JSONException e) {
                    LogUtil.e("SpeechRecognizerImpl", "asrResult not json | " + json);
                }
            }
            // Example: partials "a", "a", "ab" and then a final "" deliver "a", "ab" and the
            // final. The repeated "a" is skipped, and a final result is always delivered, even
            // with empty text.
            boolean changed = !TextUtils.isEmpty(text) && !text.equals(this.lastResult);
            if (changed || isLast) {
                PerformanceTimer.endStage(1000003);
                PerformanceTimer.endStage(1000004);
                // Measured only for the first delivered result.
                if (!SpeechRecognizerImpl.this.resultBundle.containsKey("key_first_text_duration")) {
                    SpeechRecognizerImpl.this.resultBundle.putLong("key_first_text_duration", PerformanceTimer.getElapsed(1000006));
                }
                AsrInfo asrInfo = new AsrInfo(text, isLast);
                asrInfo.setLastPunct(lastPunct);
                SpeechRecognizerImpl.this.listener.onAsrResult(asrInfo);
            }
            // Empty intermediate text keeps the previous value, so an empty partial does not make
            // the next equal text look new.
            this.lastResult = isLast ? null : (TextUtils.isEmpty(text) ? this.lastResult : text);
            if (changed) {
                SpeechRecognizerImpl.resetFakeVad(SpeechRecognizerImpl.this);
            }
            if (isLast) {
                // The end duration runs from the timer last marked at a speech detection.
                SpeechRecognizerImpl.this.resultBundle.putLong("key_end_text_duration", PerformanceTimer.getElapsed(1000007));
                SpeechRecognizerImpl.this.handler.obtainMessage(111, vadCode, 0).sendToTarget();
            }
        }
    }
}
