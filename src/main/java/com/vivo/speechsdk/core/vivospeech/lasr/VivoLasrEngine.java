/*
 * Wires the long-audio recognition client into the service engine lifecycle. init merges the
 * caller's params into the inherited configParams and passes them, with a wrapped listener, to the
 * shared VivoLasrClient. destroyEngine tears the client down and flips the two flags that isInit
 * and isDestroy report. init must run after SpeechSDK core initialization, and after destroyEngine
 * the engine can be initialized again because init fetches the client anew.
 */
package com.vivo.speechsdk.core.vivospeech.lasr;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.lasr.listener.LasrInitListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class VivoLasrEngine extends ServiceEngineImpl {

    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * Holds the process-wide client instance; it is null after destroyEngine, so newClient returns
     * null until init runs again.
     */
    public VivoLasrClient client = VivoLasrClient.getInstance();

    @Override
    public String getVersion() {
        return "4.1.3.1";
    }

    @Override
    public synchronized void destroyEngine() {
        if (client != null) {
            client.destroy();
        }
        destroyed.set(true);
        initialized.set(false);
        client = null;
    }

    @Override
    public boolean isInit() {
        return initialized.get();
    }

    @Override
    public boolean isDestroy() {
        return destroyed.get();
    }

    public VivoLasrClient newClient() {
        return client;
    }

    /**
     * 初始化引擎, 初始化引擎前要保证SpeechSDK已经初始化
     *
     * @param params   custom params
     * @param listener resultListener
     * @return this engine
     */
    @Override
    public synchronized VivoLasrEngine init(Bundle params, IInitializeListener listener) {
        // Repeated init calls do nothing while initialized is true, so new params are ignored
        // until destroyEngine resets the flag.
        if (initialized.get()) {
            return this;
        }
        LasrInitListener lasrInitListener = new LasrInitListener(listener);
        if (!VivoAsrSpeechCore.isInit()) {
            // Failure goes to the wrapped listener with code 20002, and the engine stays
            // uninitialized so a later init can retry.
            lasrInitListener.onInitFailed(20002, "sdk not init ");
            return this;
        }
        if (params != null) {
            configParams.putAll(params);
        }
        LogUtil.i("VivoLasrEngine", "engine params " + configParams.toString());
        if (client == null) {
            client = VivoLasrClient.getInstance();
        }
        client.init(configParams, lasrInitListener);
        // The flag is set as soon as client.init returns, whatever the listener reports later.
        initialized.set(true);
        destroyed.set(false);

        return this;
    }
}
