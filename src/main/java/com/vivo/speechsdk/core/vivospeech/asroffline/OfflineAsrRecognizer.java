/*
 * Keeps one shared recognizer that wraps a SpeechRecognizerImpl and starts that engine's
 * initialization on a pooled thread as soon as it is built. The init task resolves and checks the
 * resource path, calls initEngine, and reports the result to the caller's listener and to
 * DataTracker. Session calls are forwarded to the engine, and IllegalMethodCallException or
 * IllegalParamException becomes a returned code or a log line. Recognition events pass through
 * RecognitionEventReporter, which uploads timing stats when event 60000 arrives. destroy clears
 * the singleton, so the next getInstance builds a new recognizer and runs initialization again.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.internal.exception.IllegalMethodCallException;
import com.vivo.speechsdk.core.internal.exception.IllegalParamException;
import com.vivo.speechsdk.core.internal.exception.InitException;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asroffline.engine.PerformanceTimer;
import com.vivo.speechsdk.core.vivospeech.asroffline.impl.AsrBundleVerifier;
import com.vivo.speechsdk.core.vivospeech.asroffline.impl.RecognizeListenerHandler;
import com.vivo.speechsdk.core.vivospeech.asroffline.impl.SpeechRecognizerImpl;

import dalvik.system.PathClassLoader;

import java.util.HashMap;
import java.util.Map;

public class OfflineAsrRecognizer implements OfflineAsrEngine {

    private static final String TAG = "SpeechRecognizer";

    /**
     * Read and written only under the class lock, in getInstance and destroy.
     */
    public static volatile OfflineAsrEngine sInstance;
    public AsrBundleVerifier bundleHelper;
    public OfflineAsrEngine engine;

    /**
     * Returning from here does not mean the engine is ready; only the listener reports the init
     * outcome. Calls made before that still reach the engine.
     */
    public OfflineAsrRecognizer(Bundle initOptions, IInitializeListener initalizeListener) {
        this.bundleHelper = new AsrBundleVerifier();
        this.engine = new SpeechRecognizerImpl();
        // 引擎自身初始化操作/( 异步初始化 )
        DefaultThreadCachePool.getInstance().execute(new EngineInitTask(initOptions, initalizeListener));
    }

    /**
     * The arguments are used only when no instance exists yet. Later calls return the existing
     * object and drop their options and listener, so that listener gets no init callback.
     */
    public static OfflineAsrEngine getInstance(Bundle initOptions, IInitializeListener initalizeListener) {
        synchronized (OfflineAsrRecognizer.class) {
            if (sInstance == null) {
                sInstance = new OfflineAsrRecognizer(initOptions, initalizeListener);
            }
            return sInstance;
        }
    }

    /**
     * Runs off the caller's thread and finishes with exactly one listener callback, except when
     * initEngine returns 999.
     */
    public final class EngineInitTask implements Runnable {

        public Bundle options;
        public IInitializeListener listener;

        public EngineInitTask(Bundle options, IInitializeListener listener) {
            this.options = options;
            this.listener = listener;
        }

        @Override
        public final void run() {
            Context context = VivoAsrSpeechCore.getContext();
            try {
                // Works on a new Bundle so that adding the resolved path leaves the caller's
                // Bundle unchanged.
                Bundle bundle = new Bundle();
                if (options != null) {
                    bundle.putAll(options);
                }
                String resPath = bundle.getString("key_asr_res_path");
                // When no path is given, it falls back to the app's native library directory,
                // after checking that the libraries are present.
                if (TextUtils.isEmpty(resPath)) {
                    // The context's class loader must be a PathClassLoader, because the cast
                    // throws otherwise and the catch below covers only InitException.
                    PathClassLoader classLoader = (PathClassLoader) context.getClassLoader();
                    if (AsrBundleVerifier.checkLibraries(classLoader) != 0) {
                        throw new InitException(30118, "resource not found");
                    }
                    resPath = AsrBundleVerifier.getLibraryDir(classLoader);
                }
                // The model directory is checked whether the path was given or derived.
                if (AsrBundleVerifier.checkModelDir(resPath) != 0) {
                    throw new InitException(30118, "resource not found");
                }
                bundle.putString("key_asr_res_path", resPath);
                LogUtil.d("BundleVerify", "init bundle | " + bundle.toString());
                options = bundle;
            } catch (InitException e) {
                listener.onInitFailed(e.getCode(), e.getMsg());
                return;
            }
            // Offset 1000 stores the start under key 1001001. NativeRecognizerEngine marks the
            // same stage with offset 0, under key 1000001, so the outer and inner timings do not
            // overwrite each other. endStageAt must use the same offset.
            PerformanceTimer.markStart(PerformanceTimer.STAGE_ENGINE_INIT, false, 1000);
            long reportInfo = engine.initEngine(context, options);
            long duration = PerformanceTimer.endStageAt(PerformanceTimer.STAGE_ENGINE_INIT, 1000);
            if (reportInfo == 999) { //999不在此处处理
                return;
            }
            if (reportInfo == 0) {
                listener.onInitSuccess();
                Map<String, String> params = baseReportParams();
                ((HashMap)params).put("duration", String.valueOf(duration));
                DataTracker.getInstance().upload("S33|10003", params);
            } else {
                // A failure packs the SDK error code into the high 32 bits and an inner code into
                // the low 32. For example, (30002L << 32) | 5 gives errCode 30002. XOR with 30002L
                // << 32 then clears the high half and leaves innerCode 5.
                int errCode = (int) (reportInfo >> 32);
                int innerCode = (int) (reportInfo ^ ((long) errCode << 32));
                listener.onInitFailed(errCode, "internal error [" + innerCode + "]");
                Map<String, String> params = baseReportParams();
                ((HashMap)params).put("error_code", String.valueOf(errCode));
                DataTracker.getInstance().upload("S33|10004", params);
            }
        }
    }

    @Override
    public int start(Bundle recognizeOptions, IRecognizeListener listener) {
        try {
            if (engine == null) {
                return 30001;
            }
            // verifyBundle can throw IllegalParamException, and its code is what the caller gets
            // back.
            recognizeOptions = AsrBundleVerifier.verifyBundle(recognizeOptions);
            // The listener is wrapped so that end-of-session stats are uploaded as events pass
            // through.
            int ret = engine.start(recognizeOptions, new RecognitionEventReporter(listener));
            Map<String, String> params = baseReportParams();
            ((HashMap)params).put("asrStyle", "1");
            ((HashMap)params).put("businessName", VivoAsrSpeechCore.getBusinessName());
            // The start event is uploaded whatever ret the engine returned.
            DataTracker.getInstance().upload("S33|10022", params);
            return ret;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
            return e.getCode();
        }
    }

    @Override
    public void feedAudioData(byte[] audioSegment, int length) {
        try {
            // Null buffers and non-positive lengths are dropped silently. Engine errors are only
            // logged, because this method returns nothing.
            if (engine != null && audioSegment != null && length > 0) {
                engine.feedAudioData(audioSegment, length);
            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
        }
    }

    @Override
    public int stop() {
        try {
            return engine != null ? engine.stop() : 30001;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
            return e.getCode();
        }
    }

    @Override
    public int cancel() {
        try {
            return engine != null ? engine.cancel() : 30001;
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
            return e.getCode();
        }
    }

    @Override
    public void destroy() {
        try {
            // Holding the class lock keeps this from interleaving with getInstance. The engine
            // field of this object stays set after destroy.
            synchronized (OfflineAsrRecognizer.class) {
                if (engine != null) {
                    engine.destroy();
                }
                sInstance = null;
            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
        }
    }

    @Override
    public boolean isListening() {
        try {
            // Only IllegalMethodCallException is caught here.
            return engine != null && engine.isListening();
        } catch (IllegalMethodCallException e) {
            LogUtil.d(TAG, e.toString());
            return false;
        }
    }

    @Override
    public final void updateHotWords(String[] hotWords, IUpdateHotWordListener updateHotWordListener) {
        try {
            if (engine != null) {
                engine.updateHotWords(hotWords, updateHotWordListener);
            }
        } catch (IllegalMethodCallException | IllegalParamException e) {
            LogUtil.d(TAG, e.toString());
        }
    }

    @Override
    public long initEngine(Context context, Bundle initOptions) {
        return -1L;
    }

    /**
     * Forwards each event to the base handler and adds a stats upload for event 60000.
     */
    public final class RecognitionEventReporter extends RecognizeListenerHandler {

        public RecognitionEventReporter(IRecognizeListener listener) {
            super(listener);
        }

        @Override
        public final void onEvent(int eventType, Bundle eventBundle) {
            // The base handler runs before the upload, so a slow upload does not delay delivery.
            super.onEvent(eventType, eventBundle);
            // Missing durations read as 0. A missing stop reason is put into the map as null.
            if (eventType == 60000 && eventBundle != null) {
                String stopReason = eventBundle.getString("key_stop_reason");
                long vadCheckStartCost = eventBundle.getLong("key_vad_duration", 0);
                long firstTextCost = eventBundle.getLong("key_first_text_duration", 0);
                long lastTextCost = eventBundle.getLong("key_end_text_duration", 0);
                int errCode = eventBundle.getInt("key_error_code", 0);
                Map<String, String> params = baseReportParams();
                ((HashMap) params).put("asrStyle", "1");
                ((HashMap) params).put("businessName", VivoAsrSpeechCore.getBusinessName());
                ((HashMap) params).put("vadCheckSpeakStartDuration", String.valueOf(vadCheckStartCost));
                ((HashMap) params).put("asrFirstTextDuration", String.valueOf(firstTextCost));
                ((HashMap) params).put("asrLastTextDuration", String.valueOf(lastTextCost));
                ((HashMap) params).put("stopReason", stopReason);
                // The error code is reported only when it is nonzero.
                if (errCode != 0) {
                    ((HashMap) params).put("errorCode", String.valueOf(errCode));
                }
                DataTracker.getInstance().upload("S33|10024", params);
            }
        }
    }

    /**
     * Returns a new HashMap on each call, so callers can add keys. The HashMap casts at the call
     * sites depend on this concrete type.
     */
    public static Map<String, String> baseReportParams() {
        Map<String, String> params = new HashMap<>();
        params.put("engineType", "1");
        params.put("requestId", "0");
        params.put("local", "0");
        return params;
    }
}
