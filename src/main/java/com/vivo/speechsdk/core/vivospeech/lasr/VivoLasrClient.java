package com.vivo.speechsdk.core.vivospeech.lasr;

import android.os.Bundle;

import com.vivo.speechsdk.core.vivospeech.lasr.listener.LasrInitListener;

/**
 * The long-audio client shared by every VivoLasrEngine: it keeps the engine's settings between
 * init and destroy. Nothing in the app uploads long audio, so it has no upload calls.
 */
public class VivoLasrClient {
    private static volatile VivoLasrClient instance;

    public final Bundle params = new Bundle();
    public volatile boolean initialized;

    public static VivoLasrClient getInstance() {
        if (instance == null) {
            synchronized (VivoLasrClient.class) {
                if (instance == null) {
                    instance = new VivoLasrClient();
                }
            }
        }
        return instance;
    }

    public synchronized void init(Bundle config, LasrInitListener listener) {
        params.clear();
        params.putAll(config);
        initialized = true;
        listener.onInitSuccess();
    }

    public synchronized void destroy() {
        params.clear();
        initialized = false;
    }
}
