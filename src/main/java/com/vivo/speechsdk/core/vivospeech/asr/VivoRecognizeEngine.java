/*
 * Recognition engine that owns the shared modules and resources used by ASR clients. init merges
 * the caller's parameters, starts VAD and Opus when they are enabled, then creates the job manager
 * and a one-slot pool of service impls. Only after that does it mark itself initialized. Clients
 * are created through the factory methods, which pass this engine in. destroyEngine releases the
 * jobs, the modules, pending UI callbacks and the pool so that init can run again.
 * startAsrWsConnection opens a websocket ahead of time when the pool has no connection for the
 * URL. init and destroyEngine are synchronized against each other.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.util.Pools;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.audio.opus.OpusManager;
import com.vivo.speechsdk.core.internal.datatrack.DataTracker;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.portinglayer.service.IRecognizeListener;
import com.vivo.speechsdk.core.portinglayer.service.IUpdateHotWordListener;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.asr.audio.vad.VadModuleManagerExt;
import com.vivo.speechsdk.core.vivospeech.asr.exception.VivoRecognizeException;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrAssistClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrClient;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrServiceImpl;
import com.vivo.speechsdk.core.vivospeech.asr.d.AsrWebSocketConnection;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 语音识别引擎
 */
public final class VivoRecognizeEngine extends ServiceEngineImpl {

    /**
     * The assist client is created lazily by updateHotWord, reused afterwards, and dropped by
     * destroyEngine.
     */
    public VivoAsrAssistClient asrAssistClient;

    public JobManager jobManager;

    // The engine's parameters are the base class's configParams, read here under this name.
    public final Bundle engineParams = configParams;

    //UI线程handler
    public final Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * These flags are static, so the last init of any engine instance sets them for all instances.
     */
    public static boolean vadModuleEnable = true;

    public static boolean opusModuleEnable = true;

    /**
     * initialized and destroyed are flipped together at the end of init and destroyEngine. A
     * failed init leaves both unchanged.
     */
    public AtomicBoolean initialized = new AtomicBoolean(false);

    public AtomicBoolean destroyed = new AtomicBoolean(false);

    /**
     * The pool has capacity 1, so at most one released VivoAsrServiceImpl is kept for reuse. It is
     * null before init and after destroy.
     */
    public Pools.SynchronizedPool<VivoAsrServiceImpl> asrImplPool;

    public VivoRecognizeEngine() {
    }

    public static boolean getOpusModuleEnable() {
        return opusModuleEnable;
    }

    @Override
    public boolean isInit() {
        return initialized.get();
    }

    @Override
    public boolean isDestroy() {
        return destroyed.get();
    }

    @Override
    public synchronized void destroyEngine() {
        // The guard makes a repeated destroy, or a destroy before init, do nothing. Inside it
        // jobManager is non-null, because init has completed.
        if (initialized.get() && !destroyed.get()) {

            LogUtil.i("VivoRecognizeEngine", "destroyEngine");

            //释放相关的业务请求
            for (AsrJob job : jobManager.jobs.keySet()) {
                job.destroyJob();
            }
            // Each job gets destroyJob before the map is cleared, so no job is left registered
            // after teardown.
            jobManager.jobs.clear();

            // The Opus encoder is destroyed even when opusModuleEnable is false, while VAD is
            // destroyed only when it is enabled.
            OpusManager.getInstance().destroyEncoder();
            if (vadModuleEnable) {
                VadModuleManagerExt.getInstance().destroy();
            }

            if (asrAssistClient != null) {
                asrAssistClient = null;
            }

            // A null token removes every pending runnable and message this handler has queued on
            // the main thread.
            uiHandler.removeCallbacksAndMessages(null);

            if (asrImplPool != null) {
                // Acquiring until the pool returns null drains it, and then the reference is
                // dropped.
                while (true) {
                    VivoAsrServiceImpl acquire = asrImplPool.acquire();
                    if (acquire == null) {
                        break;
                    }
                }
                asrImplPool = null;
            }

            destroyed.set(true);
            initialized.set(false);
        }
    }

    @Override
    public String getVersion() {
        return VivoAsrSpeechCore.getVersionName();
    }

    @Override
    public synchronized ServiceEngine init(Bundle initParam, IInitializeListener listener) {

        // If the engine is already initialized, init returns at once without calling the listener.
        if (initialized.get()) {
            return this;
        }

        // Engine init depends on VivoAsrSpeechCore.init; without it the listener gets 20002 and
        // the engine stays uninitialized.
        if (!VivoAsrSpeechCore.isInit()) {
            if (listener != null) {
                listener.onInitFailed(20002, "sdk没有初始化或者没有初始化成功");
            }
            return this;
        }

        if (initParam != null) {
            // putAll overwrites keys already in engineParams but keeps keys the new bundle lacks,
            // so parameters accumulate across init calls.
            engineParams.putAll(initParam);
        }
        LogUtil.i("VivoRecognizeEngine", "engine params " + engineParams.toString());

        vadModuleEnable = engineParams.getBoolean("key_vad_module_enable", true);
        opusModuleEnable = engineParams.getBoolean("key_opus_module_enable", true);

        if (vadModuleEnable) {
            long vadInitStartTime = SystemClock.elapsedRealtime();
            // The VAD mode is the core's vadMode when that is non-empty, and otherwise the
            // business name.
            String vadMode = TextUtils.isEmpty(VivoAsrSpeechCore.getVadMode()) ? VivoAsrSpeechCore.getBusinessName() : VivoAsrSpeechCore.getVadMode();
            boolean vadInitRet = VadModuleManagerExt.getInstance().initMode(vadMode, 1);
            LogUtil.d("VivoRecognizeEngine", "VadCheck.init spent time: " + (SystemClock.elapsedRealtime() - vadInitStartTime)
                    + " init: " + vadInitRet);
            if (!vadInitRet) {
                LogUtil.e("VivoRecognizeEngine", "vad引擎初始化失败");

                // On VAD failure a tracking event is uploaded and 20010 is reported. The pool and
                // job manager are not created, and initialized stays false, so a later init can
                // retry.
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("enginetype", String.valueOf(1));
                dataMap.put("errmsg", String.valueOf(20010));

                DataTracker.getInstance().upload("S33|10002", dataMap);

                if (listener != null) {
                    listener.onInitFailed(20010, "vad 初始化失败");
                }
                return this;
            }
            LogUtil.i("VivoRecognizeEngine", "vad引擎初始化成功");
        }

        if (opusModuleEnable) {
            long opusStartTime = SystemClock.elapsedRealtime();
            OpusManager.getInstance().initEncoder(16000);
            LogUtil.d("VivoRecognizeEngine", "Opus.init spent time: " + (SystemClock.elapsedRealtime() - opusStartTime));
        }

        // Creation order matters: the pool and job manager exist before initialized becomes true,
        // so isInit never reports true without them.
        asrImplPool = new Pools.SynchronizedPool<VivoAsrServiceImpl>(1);

        jobManager = new JobManager();

        initialized.set(true);
        destroyed.set(false);

        if (listener != null) {
            listener.onInitSuccess();
        }

        return this;
    }

    public Pools.SynchronizedPool<VivoAsrServiceImpl> getsAsrImplPool() {
        return asrImplPool;
    }

    public static boolean getVadModuleEnable() {
        return vadModuleEnable;
    }

    public JobManager getJobManager() {
        return jobManager;
    }

    public Handler getUIHandler() {
        return uiHandler;
    }

    /**
     * Asr助手Client
     */
    public VivoAsrAssistClient newAsrAssitClient() {
        return new VivoAsrAssistClient(this);
    }

    /**
     * 生成一个Asr 请求Client
     */
    public VivoAsrClient newAsrClient(VivoAsrRequest request, IRecognizeListener listener) {
        // A null request fails fast with code 30100 instead of building a client.
        if (null == request)
            throw new VivoRecognizeException(30100, "request not null");
        return new VivoAsrClient(this, request, listener);
    }

    /**
     * 提前建立连接
     */
    public synchronized void startAsrWsConnection() {
        // Passing an empty URL selects the built-in endpoint, and mode 1 is used.
        startAsrWsConnection("", 1);
    }

    /**
     * 提前建立asr连接
     */
    public synchronized void startAsrWsConnection(String wssUrl, int mode) {
        LogUtil.i("VivoRecognizeEngine", "startAsrWsConnection ");
        StringBuilder wssBuilder = new StringBuilder();

        String appId = engineParams.getString("key_appid");
        String appKey = engineParams.getString("key_appkey");
        int pingInterval = engineParams.getInt("key_ping_interval", 0);

        // appid and appkey come from the merged engine params; the handshake query is appended to
        // either the default URL or the caller's URL.
        String baseHandShakeParams =
                BaseNetWorkUtils.getBaseHandShakeParams(appId, appKey);

        if (TextUtils.isEmpty(wssUrl)) {
            wssBuilder.append("wss://asr.example/asr/v2").append(baseHandShakeParams);
        } else {
            wssBuilder.append(wssUrl).append(baseHandShakeParams);
        }

        String url = wssBuilder.toString();
        // The full URL, including the handshake query, is the key into the pool. A new connection
        // opens only when no available connection matches it.
        int poolAvailableConnNum = OkHttpWsUtils.getInstance().getPoolAvailableConnNum(url);
        if (poolAvailableConnNum <= 0) {
            LogUtil.i("VivoRecognizeEngine", "asr 预加载链接");
            HashMap<String, String> headers = new HashMap<>();
            // The vaid is sent in the "imei" header. pingInterval is 0 when key_ping_interval is
            // absent.
            headers.put("imei", VivoAsrSpeechCore.getVaid());
            AsrWebSocketConnection webSocketConnection = new AsrWebSocketConnection(url, headers);
            webSocketConnection.mode = mode;
            webSocketConnection.setPingInterval(pingInterval);
            webSocketConnection.connect();
        }
    }

    public void updateHotWord(Bundle bundle, IUpdateHotWordListener listener) {
        // Before init, or after destroy, the update is ignored and the listener is never called.
        if (initialized.get()) {
            if (null == asrAssistClient) {
                asrAssistClient = newAsrAssitClient();
            }
            asrAssistClient.updateHotWord(bundle, listener);
        }
    }
}
