/*
 * Creates and caches speech service engines in one shared map so that repeated requests return the
 * same live instance. get keys the map by the requested class's simple name and picks a concrete
 * engine for each known name, falling back to instantiating the requested class itself.
 * getTtsEngine keys it by a type string for the online or offline text-to-speech engine. Both lock
 * on the map, replace a cached engine whose isDestroy() is true, and return null without caching
 * when construction throws.
 */
package com.vivo.speechsdk.application.factory;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.service.ServiceEngine;
import com.vivo.speechsdk.core.portinglayer.service.TtsServiceEngineImpl;
import com.vivo.speechsdk.core.vivospeech.asr.VivoRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.asroffline.VivoOfflineRecognizeEngine;
import com.vivo.speechsdk.core.vivospeech.lasr.VivoLasrEngine;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsEngine;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class VivoCoreEngineFactory extends ServiceEngine.Factory {
    private static final String TAG = "VivoCoreEngineFactory";
    /**
     * Shared by both lookups; keys are either class simple names from get or the TYPE_ENGINE
     * constants from getTtsEngine.
     */
    public static final ConcurrentHashMap<String, ServiceEngine> engineCache = new ConcurrentHashMap<>();
    public static final String TYPE_ENGINE_TTS_OFFLINE = "type_engine_tts_offline";
    public static final String TYPE_ENGINE_TTS_ONLINE = "type_engine_tts_online";

    public VivoCoreEngineFactory() {
    }

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * ensures it is built only once.
     */
    public static class Holder {
        public static final VivoCoreEngineFactory INSTANCE = new VivoCoreEngineFactory();
    }

    public static VivoCoreEngineFactory getInstance() {
        return Holder.INSTANCE;
    }

    @Override
    public ServiceEngine get(@EngineType Class clazz) {
        LogUtil.d(TAG, "get ServiceEngine");
        ServiceEngine engine = null;
        if (clazz == null) {
            return null;
        }
        // Locking makes the check, eviction and creation one step, so two threads cannot each
        // build an engine for the same key.
        synchronized (engineCache) {
            final String engineName = clazz.getSimpleName();
            ServiceEngine cachedEngine = engineCache.get(engineName);
            if (cachedEngine != null) {
                if (cachedEngine.isDestroy()) {
                    LogUtil.i(TAG, "engine has destroyed , remove it");
                    engineCache.remove(engineName);
                } else {
                    return cachedEngine;
                }
            }
            try {
                // Some engines are loaded by name through Class.forName; if a class is absent, the
                // exception is caught below and null is returned.
                if ("AsrService".equals(engineName)) {
                    engine = (ServiceEngine) VivoRecognizeEngine.class.newInstance();
                    engineCache.put(engineName, engine);
                } else if ("SynthesizeService".equals(engineName)) {
                    engine = (ServiceEngine) Class.forName("com.vivo.speechsdk.core.vivospeech.synthesise.VivoSynthesiseEngine").newInstance();
                    engineCache.put(engineName, engine);
                } else if ("NluService".equals(engineName)) {
                    engine = (ServiceEngine) Class.forName("com.vivo.speechsdk.core.vivospeech.nlu.VivoNluEngine").newInstance();
                    engineCache.put(engineName, engine);
                } else if ("VivoOfflineRecognizeEngine".equals(engineName)) {
                    AtomicBoolean initialized = VivoOfflineRecognizeEngine.initialized;
                    engine = (ServiceEngine) VivoOfflineRecognizeEngine.class.newInstance();
                    engineCache.put(engineName, engine);
                } else if ("VivoLasrEngine".equals(engineName)) {
                    engine = (ServiceEngine) VivoLasrEngine.class.newInstance();
                    engineCache.put(engineName, engine);
                } else {
                    // An unrecognised name instantiates the requested class directly, which needs
                    // an accessible no-argument constructor, and caches it under its simple name.
                    engine = (ServiceEngine) clazz.newInstance();
                    engineCache.put(engineName, engine);
                    LogUtil.i(TAG, "can not find engine class");
                }
            } catch (Exception e) {
                // On any construction failure engine stays null and nothing is put in the cache,
                // so the next call tries again.
                LogUtil.i(TAG, "make engine class error e = " + e.toString());
            }
            return engine;
        }
    }

    public TtsServiceEngineImpl getTtsEngine(String type) {
        LogUtil.d(TAG, "getTtsEngine");
        ServiceEngine engine = null;
        if (TextUtils.isEmpty(type)) {
            return null;
        }
        synchronized (engineCache) {
            ServiceEngine cachedEngine = engineCache.get(type);
            if (cachedEngine != null) {
                if (cachedEngine.isDestroy()) {
                    LogUtil.i(TAG, "engine has destroyed , remove it");
                    engineCache.remove(type);
                } else {
                    // The cast throws ClassCastException if the key holds an engine that is not a
                    // TtsServiceEngineImpl.
                    return (TtsServiceEngineImpl) cachedEngine;
                }
            }

            try {
                if (TYPE_ENGINE_TTS_ONLINE.equals(type)) {
                    engine = (ServiceEngine) VivoTtsEngine.class.newInstance();
                    engineCache.put(TYPE_ENGINE_TTS_ONLINE, engine);
                } else if (TYPE_ENGINE_TTS_OFFLINE.equals(type)) {
                    engine = (ServiceEngine) Class.forName("com.vivo.speechsdk.core.vivospeech.ttsoffline.VivoOfflineSynthesiseEngine").newInstance();
                    engineCache.put(TYPE_ENGINE_TTS_OFFLINE, engine);
                } else {
                    // An unknown type leaves engine null and caches nothing, so the method returns
                    // null.
                    LogUtil.i(TAG, "can not find engine class");
                }
            } catch (Exception e) {
                LogUtil.i(TAG, "make engine class error e = " + e.toString());
            }
        }
        return (TtsServiceEngineImpl) engine;
    }

    /**
     * SOURCE retention drops the annotation after compilation; it documents the expected argument
     * but adds no runtime check.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EngineType {
    }
}
