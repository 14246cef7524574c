/*
 * Starts a recognition on a session taken from the engine's pool, or a new one, configured from
 * request keys, engine keys and defaults. Session events arrive on two listeners:
 * recognizeCallback forwards audio-side events, and eventListener turns results and errors into
 * AsrInfo, NluInfo and codes; both post every caller-facing call to the engine's UI handler. The
 * end event returns the session to the pool and clears the service field, after which stop and
 * cancel do nothing.
 */
package com.vivo.speechsdk.core.vivospeech.asr.impl;

import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.data.AudioRecorderDataProvider;
import com.vivo.speechsdk.core.internal.audio.data.DefaultAudioProvider;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.internal.exception.ServerRemoteException;
import com.vivo.speechsdk.core.internal.exception.SpeechException;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asr.AsrEventListener;
import com.vivo.speechsdk.core.vivospeech.asr.AsrJob;
import com.vivo.speechsdk.core.vivospeech.asr.AsrRecognizer;
import com.vivo.speechsdk.core.vivospeech.asr.RecognizeCallback;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsAsrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsLasrResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsNluResult;
import com.vivo.speechsdk.core.vivospeech.net.bean.WsResult;

/**
 * Online recognition client: runs one request on a session of the engine and reports its events
 * to the caller's listener on the main thread.
 */
public class VivoAsrClient {
    private static final String TAG = "VivoAsrClient";

    public final VivoRecognizeEngine engine;
    public final VivoAsrRequest request;
    public final IRecognizeListener listener;
    /**
     * Taken once from the engine at construction; every listener call runs on its thread, in the
     * order posted.
     */
    public final Handler uiHandler;
    /**
     * The session of the current run: null before start and after release.
     */
    public VivoAsrServiceImpl service;

    public VivoAsrClient(VivoRecognizeEngine engine, VivoAsrRequest request, IRecognizeListener listener) {
        this.engine = engine;
        this.request = request;
        this.listener = listener;
        this.uiHandler = engine.getUIHandler();
    }

    /** 0 when started; 20002 before the engine is ready. */
    public synchronized int startRecognize() {
        // The engine check comes first, so a refused start acquires no session.
        if (!engine.isInit()) {
            return 20002;
        }
        // A pooled session is reused when one is free; otherwise a new one is made.
        service = engine.getsAsrImplPool().acquire();
        if (service == null) {
            service = new VivoAsrServiceImpl();
        }
        // Order: init with the request, register in the job map, then start; release undoes the
        // last two.
        service.init(request);
        engine.getJobManager().jobs.put(service, Boolean.TRUE);
        service.start(buildConfig(), eventListener, recognizeCallback);
        return 0;
    }

    public synchronized int stopRecognize() {
        // Before start or after release this does nothing and still returns 0.
        if (service != null) {
            service.stop();
        }
        return 0;
    }

    public synchronized int cancelRecognize() {
        if (service != null) {
            service.cancel();
        }
        return 0;
    }

    /** Request keys first, then the engine's, then the defaults. */
    public final AsrRecognizer.RecognizeConfig buildConfig() {
        // Only appId, appKey and pingInterval fall back to the engine's Bundle; every other key
        // falls back to a fixed default. getString also returns the fallback for a null value, so
        // with no key_appid in either Bundle appId is null.
        Bundle req = request.getBundle();
        Bundle eng = engine.getConfigParams();
        AsrRecognizer.RecognizeConfig config = new AsrRecognizer.RecognizeConfig();
        config.requestId = request.getReqId();
        config.appId = req.getString("key_appid", eng.getString("key_appid"));
        config.appKey = req.getString("key_appkey", eng.getString("key_appkey"));
        config.pingInterval = req.getInt("key_ping_interval", eng.getInt("key_ping_interval", 0));
        config.lang = req.getString("key_language", "cn");
        config.punctuation = req.getInt("key_punctuation", 1);
        config.chinese2digital = req.getBoolean("key_chinese_to_digital", true);
        config.businessInfo = req.getString("key_business_info");
        config.pinyin = req.getBoolean("key_pinyin", false);
        config.frontVadTime = req.getInt("key_vad_front_time", 6000);
        config.endVadTime = req.getInt("key_vad_end_time", 1500);
        config.asrTimeout = req.getInt("key_asr_time_out", 5000);
        config.nluTimeout = req.getInt("key_nlu_time_out", 5000);
        config.nluInfo = req.getString("key_nlu_info");
        config.recognizeMode = req.getInt("key_asr_mode", 1);
        config.nbest = req.getInt("key_nbest", 0);
        config.audioFormat = "pcm";
        // Opus needs both the engine's module switch and the request key, which defaults to true,
        // so a request cannot turn it on while the switch is off. The framing is always VIVO, the
        // length-prefixed packets of Opus.encode.
        config.opusEnabled = VivoRecognizeEngine.getOpusModuleEnable() && req.getBoolean("key_opus_enable", true);
        config.opusParam = OpusManager.OPUS_TYPE_VIVO;
        // VAD follows the same two-switch rule.
        config.vadEnabled = VivoRecognizeEngine.getVadModuleEnable() && req.getBoolean("key_vad_enable", true);
        config.vadParam = req.getString("key_vad_mode", "");
        config.proId = req.getString("key_pro_id", "");
        DefaultAudioProvider provider = request.getAudioProvider();
        if (provider == null) {
            // Without a caller-supplied source, the microphone is recorded at 16000 Hz, mono,
            // 16-bit; key_audio_source can pick another MediaRecorder source.
            provider = new AudioRecorderDataProvider(req.getInt("key_audio_source", MediaRecorder.AudioSource.MIC),
                    16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, 0);
        }
        config.audioProvider = provider;
        return config;
    }

    private void post(Runnable r) {
        uiHandler.post(r);
    }

    /** Puts the session back once it has ended. */
    private void release() {
        // The field is cleared before cleanup, so eventListener's null checks skip state updates
        // from here on and a second release finds nothing to do.
        VivoAsrServiceImpl s = service;
        service = null;
        if (s != null) {
            // The end state is set before the session goes back to the pool, where the next start
            // may take it.
            s.setState(AsrJob.STATE_RECOGNIZE_END);
            if (engine.getJobManager() != null) {
                engine.getJobManager().jobs.remove(s);
            }
            if (engine.getsAsrImplPool() != null) {
                engine.getsAsrImplPool().release(s);
            }
        }
    }

    /**
     * Forwards each audio-side event unchanged to the caller's listener on the UI handler;
     * onRecordStop is delivered as onRecordEnd.
     */
    public final RecognizeCallback recognizeCallback = new RecognizeCallback() {
        @Override
        public void onVolume(final int volume) {
            post(() -> listener.onVolumeChanged(volume));
        }

        @Override
        public void onAudioDataProcess(final byte[] data, final int len) {
            post(() -> listener.onAudioProcess(data, len));
        }

        @Override
        public void onSpeechStart() {
            post(listener::onSpeechStart);
        }

        @Override
        public void onSpeechEnd() {
            post(listener::onSpeechEnd);
        }

        @Override
        public void onRecordStart() {
            post(listener::onRecordStart);
        }

        @Override
        public void onRecordStop() {
            post(listener::onRecordEnd);
        }
    };

    public final AsrEventListener eventListener = new AsrEventListener() {
        @Override
        public void onEvent(final int event, final Bundle bundle) {
            post(() -> listener.onEvent(event, bundle));
        }

        @Override
        public void onAsrResult(WsAsrResult result) {
            WsAsrResult.AsrData data = result.getData();
            // Text type 0 marks a final sentence, 1 a hypothesis that later results replace.
            AsrInfo.TextInfo textInfo = new AsrInfo.TextInfo();
            textInfo.setTextType(data.isLast() ? 0 : 1);
            final AsrInfo info = new AsrInfo(data.getText(), textInfo, data.getPinyin(), data.getLastPunct(), data.isLast());
            info.setSid(result.getSid());
            post(() -> listener.onAsrResult(info));
        }

        @Override
        public void onNluResult(WsNluResult nluResult) {
            // A result without data reaches the caller as an empty string.
            final NluInfo info = new NluInfo(nluResult.getData() == null ? "" : nluResult.getData().getNluInfo());
            post(() -> listener.onNluResult(info));
        }

        @Override
        public void onLasrResult(WsLasrResult result) {
            WsLasrResult.LasrData data = result.getData();
            AsrInfo.TextInfo textInfo = new AsrInfo.TextInfo();
            textInfo.setBg(data.getBg());
            textInfo.setEd(data.getEd());
            textInfo.setSpeaker(data.getSpeaker());
            // Carries begin, end and speaker in TextInfo, empty pinyin and punctuation, and is
            // final only when the result code equals 9.
            final AsrInfo info = new AsrInfo(data.getOneBest(), textInfo, "", "", result.getCode() == 9);
            post(() -> listener.onAsrResult(info));
        }

        @Override
        public void onAsrStart() {
            // State updates are made directly on the calling thread, not posted, and are skipped
            // once release has cleared the session.
            if (service != null) {
                service.setState(AsrJob.STATE_RECOGNIZING_ASR_START);
            }
        }

        @Override
        public void onRecognizedError(SpeechException e, ServerRemoteException serverException) {
            if (service != null) {
                service.setState(AsrJob.STATE_RECOGNIZE_ERROR);
            }
            // The SpeechException's code and message are preferred; when it is null, both come
            // from serverException, which must then be non-null.
            final int code = e != null ? e.getCode() : serverException.getCode();
            final String msg = e != null ? e.getMsg() : serverException.getMsg();
            LogUtil.w(TAG, "recognize error " + code + " " + msg);
            post(() -> listener.onError(code, msg));
        }

        @Override
        public void onRecognizeEnd() {
            // Release runs first, so the session is already back in the pool, and stop or cancel
            // do nothing, by the time onEnd reaches the caller.
            release();
            post(listener::onEnd);
        }

        @Override
        public void onRecording() {
            if (service != null) {
                service.setState(AsrJob.STATE_RECORDING);
            }
        }

        @Override
        public void onRecognizeStart() {
            // Start and handshake success are only logged; the caller hears of neither.
            LogUtil.d(TAG, "recognize start");
        }

        @Override
        public void onWsShakeHandSuccess(WsResult wsResult) {
            LogUtil.d(TAG, "handshake " + wsResult.getSid());
        }
    };
}
