/*
 * An online synthesis engine. init, when VivoTtsSpeechCore is ready, stores the config and starts
 * the tts thread. destroyEngine quits that thread and clears queued main-thread work. newTtsClient
 * must run between the two, because it builds each client's Handler on that thread's looper.
 * startTtsWsConnection opens a socket ahead of time when the pool has none for the URL.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.request.SpeechRequest;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.ISynthesizeListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.TtsServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;
import com.vivo.speechsdk.core.vivospeech.tts.impl.VivoTtsClient;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.RequestBuilder;
import com.vivo.speechsdk.core.vivospeech.tts.net.ws.TtsWebSocketConnection;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Online synthesis engine: hands out clients whose sessions run on the engine's "tts thread" and
 * report on the main thread.
 */
public class VivoTtsEngine extends TtsServiceEngineImpl {
    private static final String TAG = "VivoTtsEngine";

    /**
     * The synthesis server's address (scheme://host:port/path). The setting of that name (a
     * system property) is used when a request names no key_websocket_host, e.g. to point at a
     * local server; otherwise the built-in endpoint is used.
     */
    public static final String TTS_URL_PROPERTY = "speechsdk.tts.url";

    public final AtomicBoolean initialized = new AtomicBoolean(false);
    public final AtomicBoolean destroyed = new AtomicBoolean(false);
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public HandlerThread ttsThread;

    @Override
    public boolean isInit() {
        return initialized.get();
    }

    @Override
    public boolean isDestroy() {
        return destroyed.get();
    }

    @Override
    public synchronized ServiceEngine init(Bundle params, IInitializeListener listener) {
        // A second init does nothing: it does not call the listener and does not replace the
        // config.
        if (initialized.get()) {
            return this;
        }
        // Fails with 20002 when the core has not been initialized. initialized stays false, so a
        // later init can try again.
        if (!VivoTtsSpeechCore.isInit()) {
            if (listener != null) {
                listener.onInitFailed(20002, "sdk not initialized");
            }
            return this;
        }
        setConfigParams(params);
        ttsThread = new HandlerThread("tts thread");
        ttsThread.start();
        initialized.set(true);
        destroyed.set(false);
        if (listener != null) {
            listener.onInitSuccess();
        }
        return this;
    }

    @Override
    public synchronized void destroyEngine() {
        if (initialized.get()) {
            ttsThread.quitSafely();
            ttsThread = null;
            // A null token removes every pending callback and message on the main-thread handler,
            // so nothing queued there runs after destroy.
            uiHandler.removeCallbacksAndMessages(null);
            initialized.set(false);
            destroyed.set(true);
        }
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    public static String getHost(Bundle params) {
        String host = params.getString("key_websocket_host");
        // An empty or missing key_websocket_host falls back to the system property, or to an empty
        // string when the property is unset. params must not be null.
        return TextUtils.isEmpty(host) ? System.getProperty(TTS_URL_PROPERTY, "") : host;
    }

    public synchronized VivoTtsClient newTtsClient(SpeechRequest request, ISynthesizeListener listener) {
        // A host the request names itself is kept. Otherwise the config's host, or the property,
        // is copied in, and an empty result leaves the key unset.
        if (request != null && TextUtils.isEmpty(request.getBundle().getString("key_websocket_host"))) {
            String host = getHost(getConfigParams());
            if (!TextUtils.isEmpty(host)) {
                request.getBundle().putString("key_websocket_host", host);
            }
        }
        // The one-element array lets the lambda reach the client built after the Handler. A
        // message handled before the assignment returns false.
        final VivoTtsClient[] client = new VivoTtsClient[1];
        // Needs init to have run and destroyEngine not to have run since, because ttsThread is
        // null outside that window.
        Handler handler = new Handler(ttsThread.getLooper(), msg -> client[0] != null && client[0].handleMessage(msg));
        client[0] = new VivoTtsClient(this, request, listener, handler);
        return client[0];
    }

    /** Opens a socket for later requests, unless the pool already holds one. */
    public synchronized void startTtsWsConnection() {
        Bundle params = getConfigParams();
        String host = getHost(params);
        // The RequestBuilder query is added to the configured host or the built-in endpoint, so
        // the pool is checked against the full URL, app credentials included.
        String url = (TextUtils.isEmpty(host) ? "wss://tts.speech.example/tts" : host)
                + RequestBuilder.build(params.getString("key_appid"), params.getString("key_appkey"), params.getString("key_mfr"));
        // Opens a new socket only when no pooled connection is free for this exact URL: 0
        // available opens one, and 1 or more skips it.
        if (OkHttpWsUtils.getInstance().getPoolAvailableConnNum(url) <= 0) {
            LogUtil.i(TAG, "tts pre connect");
            HashMap<String, String> headers = new HashMap<>();
            headers.put("Imei", VivoTtsSpeechCore.getVaid());
            TtsWebSocketConnection connection = new TtsWebSocketConnection(url, headers);
            connection.setPingInterval(params.getInt("key_ping_interval", 0));
            connection.connect();
        }
    }
}
