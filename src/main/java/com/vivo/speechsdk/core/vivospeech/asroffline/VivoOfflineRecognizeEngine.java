/*
 * Offline recognition engine that, once the core SDK is initialized, sets up voice activity
 * detection in normal mode and then creates an OfflineRecognizeSession. It hands out VivoAsrClient
 * objects bound to that session. State lives in static fields, so every instance shares one
 * session and one initialized flag. init sets the flag only in the session's success callback, so
 * isInit can still be false after init returns; destroyEngine destroys the session and resets the
 * flag.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.request.RecognizeRequest;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadModuleManagerExt;
import com.vivo.speechsdk.core.vivospeech.asr.exception.VivoRecognizeException;

import java.util.concurrent.atomic.AtomicBoolean;

public class VivoOfflineRecognizeEngine extends ServiceEngineImpl {

    /**
     * Assigned from create's return value before any callback reports success or failure, so
     * newAsrClient checks only that a session object exists.
     */
    public static OfflineRecognizeSession engine;
    public static final AtomicBoolean initialized = new AtomicBoolean(false);
    public static final AtomicBoolean destroyed = new AtomicBoolean(false);

    @Override
    public void destroyEngine() {
        // A null session means init never reached session creation; the flags are updated either
        // way.
        if (engine != null) {
            engine.destroy();
        }
        destroyed.set(true);
        initialized.set(false);
    }

    @Override
    public String getVersion() {
        return "4.1.3.1_" + VivoAsrOfflineNative.getVersion();
    }

    @Override
    public ServiceEngine init(Bundle params, final IInitializeListener listener) {
        // A repeated init after success returns at once without calling the listener again.
        if(initialized.get()) {
           return this;
        }
        // Fails with code 20002 when the core has not been initialized; a null listener makes this
        // failure silent.
        if (!VivoAsrSpeechCore.isInit()) {
            if (listener != null) {
                listener.onInitFailed(20002, "sdk not init ");
            }
            return this;
        }

        // VAD setup runs unless configParams holds key_vad_module_enable set to false; a missing
        // key counts as enabled.
        if(configParams.getBoolean("key_vad_module_enable", true)){
            long vadStartTime = SystemClock.elapsedRealtime();

            // A non-empty VAD mode string replaces the business name as the name passed to
            // VadCheck.
            String mBusiness_name = TextUtils.isEmpty(VivoAsrSpeechCore.getVadMode())
                    ? VivoAsrSpeechCore.getBusinessName() : VivoAsrSpeechCore.getVadMode();

            // Mode 1 equals VAD_MODE_NORMAL, so this installs or keeps the DefaultVadStrategy.
            boolean b = VadModuleManagerExt.getInstance().initMode(mBusiness_name, 1);
            LogUtil.d("VivoOfflineRecognizeEngine", "VadCheck.init spent time: " + (SystemClock.elapsedRealtime() - vadStartTime) + " init: "+ b);
            // A VAD failure reports 20010 and skips session creation, so engine keeps its previous
            // value.
            if(!b){
                LogUtil.d("VivoOfflineRecognizeEngine", "vad init failed");
                if (listener != null) {
                    listener.onInitFailed(20010, "vad init failed");
                }
                return this;
            }
        }
        engine = (OfflineRecognizeSession) OfflineRecognizeSession.create(params, new IInitializeListener() {
            @Override
            public void onInitSuccess() {
                if (listener != null) {
                    listener.onInitSuccess();
                }
                LogUtil.d("VivoOfflineRecognizeEngine", "sdk version : 4.1.3.1 engine version : " + VivoAsrOfflineNative.getVersion());
                // Set after the caller's onInitSuccess runs, so isInit still returns false inside
                // that callback.
                initialized.set(true);
            }

            @Override
            public void onInitFailed(int errCode, String errMsg) {
                if (listener != null) {
                    listener.onInitFailed(errCode, errMsg);
                }
            }
        });
        return this;
    }

    @Override
    public boolean isInit() {
        return initialized.get();
    }

    /**
     * Throws 30001 when no session has been created and 30100 for a null request; a null
     * asrListener is passed through unchecked.
     */
    public VivoAsrClient newAsrClient(RecognizeRequest request, IRecognizeListener asrListener) {
        if (engine == null) {
            throw new VivoRecognizeException(30001, "engine not init or init failed");
        }
        if (request == null) {
            throw new VivoRecognizeException(30100, "request not null");
        }
        return new VivoAsrClient(engine, request, asrListener);
    }

}
