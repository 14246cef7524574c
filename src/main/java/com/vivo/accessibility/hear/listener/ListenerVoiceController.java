/*
 * Runs one online speech-recognition session at a time and reports it through VoiceCallback. A
 * start before the engine is ready parks its language in pendingLang and begins SDK init.
 * sdkInitListener then builds the recognize engine, whose init success replays the parked
 * language. recognizeStatus goes from IDLE to READY on start and to STARTED when recording begins.
 * It goes from READY or STARTED to STOPING on stop, and back to IDLE on onEnd, a failed start or
 * releaseRecognizeSource. Engine setup, start, stop and release are synchronized on the
 * controller.
 */
package com.vivo.accessibility.hear.listener;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;

import com.vivo.accessibility.asr.ISpeechSdkInitListener;
import com.vivo.accessibility.asr.VoiceSpeechSdk;
import com.vivo.accessibility.asr.control.BaseEngineController;
import com.vivo.accessibility.asr.recognize.AsrInformation;
import com.vivo.accessibility.lib.util.Logit;
import com.vivo.speechsdk.application.client.SpeechSdkClient;
import com.vivo.speechsdk.core.portinglayer.bean.AsrInfo;
import com.vivo.speechsdk.core.portinglayer.bean.NluInfo;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns what the microphone hears into text through the online recognizer. The callback gets
 * -1 with {"code", "msg"} on an error, 0 when recording starts, 1 with an AsrInformation for each
 * result and 2 when the session has ended.
 */
public class ListenerVoiceController extends BaseEngineController {
    private static final String TAG = "ListenerVoiceController";

    public interface VoiceCallback {
        void onVoiceResult(int type, Object value);
    }

    public final Context context;
    public final Handler handler;
    /**
     * Cleared by onDestroy; notify checks for null, so later engine events are dropped.
     */
    public VoiceCallback callback;
    public VivoRecognizeEngine engine;
    public VivoAsrClient asrClient;
    /**
     * Volatile because onRecordStart writes it outside the lock and isRecognizeIdle reads it
     * without one.
     */
    public volatile int recognizeStatus = RecognizeStatus.RECOGNIZE_IDLE;
    /** Set when the network is lost; offline recognition needs native engines this build has not, so recognition stays online. */
    public boolean offlineFlag;
    /**
     * Language of a start made before the engine was ready; only the latest such request is kept.
     */
    public String pendingLang;

    public ListenerVoiceController(Context context, Handler handler, VoiceCallback callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;
    }

    public void init() {
        // The network state at the moment of the call is passed to the base controller's engine
        // setup.
        initEngine(context, isNetworkConnected(), sdkInitListener);
    }

    /**
     * SDK-level init result: success goes on to engine setup, and failure reaches the callback as
     * a type -1 error.
     */
    public final ISpeechSdkInitListener sdkInitListener = new ISpeechSdkInitListener() {
        @Override
        public void onInitSuccess() {
            initRecognizeEngine();
        }

        @Override
        public void onInitFailed(int code, String msg) {
            Logit.i(TAG, "sdk init failed " + code + " " + msg);
            notifyError(code, msg);
        }
    };

    public synchronized void initRecognizeEngine() {
        // A second call after a successful init keeps the existing engine and its settings.
        if (engine != null && engine.isInit()) {
            return;
        }
        engine = (VivoRecognizeEngine) SpeechSdkClient.getVivoCoreEngineFactory().get(VivoRecognizeEngine.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("key_vad_module_enable", true);
        bundle.putBoolean("key_opus_module_enable", true);
        bundle.putString("key_appid", "YOUR_APP_ID");
        bundle.putString("key_appkey", "YOUR_APP_KEY");
        bundle.putInt("key_ping_interval", 70000);
        engine.init(bundle, new IInitializeListener() {
            @Override
            public void onInitSuccess() {
                Logit.d(TAG, "asr engine ready");
                // Read and cleared before starting, so each parked request starts at most once.
                String lang = pendingLang;
                pendingLang = null;
                if (lang != null) {
                    startRecognize(lang);
                }
            }

            @Override
            public void onInitFailed(int code, String msg) {
                notifyError(code, msg);
            }
        });
    }

    public synchronized void startRecognize(String lang) {
        // Engine not ready: the request waits in pendingLang and runs from the engine's init
        // success.
        if (engine == null || !engine.isInit()) {
            pendingLang = lang;
            init();
            return;
        }
        // A second start during a session is dropped, not queued, and the caller gets no callback
        // for it.
        if (recognizeStatus != RecognizeStatus.RECOGNIZE_IDLE) {
            Logit.i(TAG, "recognize busy " + recognizeStatus);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("key_language", lang);
        asrClient = engine.newAsrClient(new VivoAsrRequest(bundle), recognizeListener);
        // Set before starting, so onRecordStart, which only promotes READY, sees it even if
        // recording begins before startRecognize returns.
        recognizeStatus = RecognizeStatus.RECOGNIZE_READY;
        int code = asrClient.startRecognize();
        // A non-zero return means no session started: status returns to IDLE and the code goes out
        // as a type -1 error.
        if (code != 0) {
            recognizeStatus = RecognizeStatus.RECOGNIZE_IDLE;
            notifyError(code, "start recognize failed");
        }
    }

    public synchronized void stopRecoginze() {
        // Only a live session is stopped. IDLE or an earlier stop leaves nothing to do, and
        // STOPING holds until onEnd sets IDLE.
        if (asrClient != null && (recognizeStatus == RecognizeStatus.RECOGNIZE_READY
                || recognizeStatus == RecognizeStatus.RECOGNIZE_STARTED)) {
            recognizeStatus = RecognizeStatus.RECOGNIZE_STOPING;
            asrClient.stopRecognize();
        }
    }

    public boolean isRecognizeIdle() {
        return recognizeStatus == RecognizeStatus.RECOGNIZE_IDLE;
    }

    public void setOfflineFlag(boolean offline) {
        offlineFlag = offline;
    }

    public boolean getOfflineFlag() {
        return offlineFlag;
    }

    /** Ends the current session at once, without waiting for its last result. */
    public synchronized void releaseRecognizeSource() {
        if (asrClient != null) {
            asrClient.cancelRecognize();
            asrClient = null;
        }
        // Set even without a client, so a later startRecognize is not refused over a leftover
        // status.
        recognizeStatus = RecognizeStatus.RECOGNIZE_IDLE;
    }

    public void onDestroy() {
        // Cancelling comes first, then the SDK listener is detached and the callback cleared, so
        // no later result reaches the screen.
        releaseRecognizeSource();
        VoiceSpeechSdk.getInstance().removeListener(sdkInitListener);
        callback = null;
    }

    public boolean isNetworkConnected() {
        // A null manager and no active network both count as disconnected.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private void notify(int type, Object value) {
        // Copied to a local so a concurrent onDestroy cannot null it between the check and the
        // call.
        VoiceCallback cb = callback;
        if (cb != null) {
            cb.onVoiceResult(type, value);
        }
    }

    private void notifyError(int code, String msg) {
        // Example: code 5 with msg "timeout" arrives as type -1 with {"code": "5", "msg":
        // "timeout"}; the code becomes a string.
        Map<String, String> map = new HashMap<>();
        map.put("code", String.valueOf(code));
        map.put("msg", msg);
        notify(-1, map);
    }

    public final IRecognizeListener recognizeListener = new IRecognizeListener() {
        @Override
        public void onRecordStart() {
            // Only READY is promoted, so a stop already requested is not overwritten; type 0 is
            // reported either way.
            if (recognizeStatus == RecognizeStatus.RECOGNIZE_READY) {
                recognizeStatus = RecognizeStatus.RECOGNIZE_STARTED;
            }
            ListenerVoiceController.this.notify(0, null);
        }

        @Override
        public void onRecordEnd() {
        }

        @Override
        public void onSpeechStart() {
        }

        @Override
        public void onSpeechEnd() {
        }

        @Override
        public void onAudioProcess(byte[] data, int len) {
        }

        @Override
        public void onVolumeChanged(int volume) {
        }

        @Override
        public void onAsrResult(AsrInfo info) {
            // Every result the engine delivers is wrapped and reported as type 1.
            ListenerVoiceController.this.notify(1, new AsrInformation(info));
        }

        @Override
        public void onNluResult(NluInfo info) {
        }

        @Override
        public void onEvent(int id, Bundle bundle) {
        }

        @Override
        public void onError(int code, String msg) {
            // Reported only: recognizeStatus is unchanged, so the session counts as busy until
            // onEnd.
            notifyError(code, msg);
        }

        @Override
        public void onEnd() {
            // Under the controller lock, so this reset cannot interleave with startRecognize or
            // releaseRecognizeSource; type 2 is sent after the lock is released.
            synchronized (ListenerVoiceController.this) {
                recognizeStatus = RecognizeStatus.RECOGNIZE_IDLE;
                asrClient = null;
            }
            ListenerVoiceController.this.notify(2, null);
        }
    };
}
