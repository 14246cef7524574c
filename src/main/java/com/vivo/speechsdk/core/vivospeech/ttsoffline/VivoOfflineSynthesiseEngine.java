/*
 * Service-engine adapter that forwards offline text-to-speech calls to the shared
 * SpeechSynthesiser obtained from SpeechSynthesiserWrapper. init first checks that
 * VivoTtsSpeechCore is initialized, then requests the wrapper and relays its init result to the
 * caller's listener, setting initialized on success. The playback methods return 40001 while no
 * synthesiser has been obtained. destroyEngine destroys the synthesiser and updates both volatile
 * flags.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.TtsServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;
import com.vivo.speechsdk.core.vivospeech.tts.exception.VivoTtsException;

public class VivoOfflineSynthesiseEngine extends TtsServiceEngineImpl {
    private static final String TAG = "VivoOfflineSynthesiseEngine";
    public VivoSynthesiseClient synthesiseClient;
    public SpeechSynthesiser synthesiser;
    public volatile boolean initialized = false;
    public volatile boolean destroyed = false;

    @Override
    public void destroyEngine() {
        if (synthesiser != null) {
            synthesiser.destory();
        }
        destroyed = true;
        initialized = false;
    }

    @Override
    public String getVersion() {
        // Until initialization succeeds the native version is not queried, so only the fixed
        // prefix is returned.
        if (initialized) {
            return "1.1.2.1_" +
                    VivoTtsOfflineNative.getVersion(0L);
        } else {
            return "1.1.2.1";
        }
    }

    @Override
    public synchronized ServiceEngine init(Bundle bundle, final IInitializeListener listener) {
        // Without core initialization this fails at once with 20002 and leaves synthesiser
        // unchanged.
        if (!VivoTtsSpeechCore.isInit()) {
            if (null != listener) {
                listener.onInitFailed(20002,
                        "sdk\u6ca1\u6709\u521d\u59cb\u5316\u6216\u8005\u6ca1\u6709\u521d\u59cb\u5316\u6210\u529f");
            }
            return this;
        }
        // The wrapper reports from a pool thread, so initialized becomes true only after init has
        // returned. If a wrapper already exists, this listener is never used.
        synthesiser = SpeechSynthesiserWrapper.getInstance(VivoTtsSpeechCore.getContext(), bundle, new IInitializeListener() {
            @Override
            public void onInitFailed(int errorCode, String msg) {
                if (null != listener) {
                    listener.onInitFailed(errorCode, msg);
                }
            }

            @Override
            public void onInitSuccess() {
                initialized = true;
                if (null != listener) {
                    listener.onInitSuccess();
                }
                LogUtil.d(TAG, "engine version | " + getVersion());
            }
        });
        return this;
    }

    @Override
    public boolean isDestroy() {
        return destroyed;
    }

    @Override
    public boolean isInit() {
        return initialized;
    }

    @Override
    public boolean isSpeaking() {
        return synthesiser != null && synthesiser.isSpeaking();
    }

    /**
     * Throws instead of returning a code: 40001 when no synthesiser exists, 40100 when request is
     * null.
     */
    @Deprecated
    public VivoSynthesiseClient newTtsClient(SpeechRequest request, ISynthesizeListener listener) {
        if (synthesiser == null) {
            throw new VivoTtsException(40001, "engine not init or init failed");
        }
        if (request == null) {
            throw new VivoTtsException(40100, "request can not be null");
        }
        synthesiseClient = new VivoSynthesiseClient(synthesiser, request, listener);
        return synthesiseClient;
    }

    @Override
    public int pause() {
        return synthesiser == null ? 40001 : synthesiser.pause();
    }

    @Override
    public int resume() {
        return synthesiser == null ? 40001 : synthesiser.resume();
    }

    @Override
    public int speak(SpeechRequest request, ISynthesizeListener listener) {
        if (request == null) {
            return 40100;
        }
        if (synthesiser == null) {
            return 40001;
        }
        // A running utterance is stopped first, so the new request is forwarded only after that
        // stop call.
        if (synthesiser.isSpeaking()) {
            synthesiser.stop();
        }
        Bundle bundle = request.getBundle();
        return synthesiser.speak(bundle, listener);
    }

    @Override
    public int stop() {
        return synthesiser == null ? 40001 : synthesiser.stop();
    }
}
