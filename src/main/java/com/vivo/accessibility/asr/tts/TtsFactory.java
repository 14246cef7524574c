/*
 * Keeps one text-to-speech engine per integer key in a shared map. It creates and registers an
 * online engine on the first request for a key and reuses that engine afterwards. Every map access
 * is synchronized on the map, so build, find and destroy can run on different threads. A new
 * engine is returned before its init finishes, so callers should wait for the listener.
 */
package com.vivo.accessibility.asr.tts;

import android.content.Context;

import com.vivo.accessibility.asr.utils.LogUtil;

import java.util.HashMap;

public class TtsFactory {
    public static final HashMap<Integer, BaseTtsEngine> engines = new HashMap<>();

    /**
     * Removal and destruction happen under the lock, so a concurrent build either gets the old
     * engine first or creates a new one; unknown keys are ignored.
     */
    public static void destroyEngine(int i) {
        synchronized (engines) {
            BaseTtsEngine remove = engines.remove(i);
            if (remove != null) {
                remove.destroyEngine();
            }
        }
    }

    public static BaseTtsEngine findTtsEngine(int i) {
        synchronized (engines) {
            return engines.get(i);
        }
    }

    public static BaseTtsEngine buildTtsEngine(Context context, int i, final ISynthesiseInitListener iSynthesiseInitListener) {
        BaseTtsEngine baseTtsEngine;
        synchronized (engines) {
            baseTtsEngine = engines.get(i);
            if (baseTtsEngine == null) {
                LogUtil.d("TtsFactory", "process is null ");
                BaseTtsEngine vivoOnlineEngine = new VivoOnlineEngine();
                // The engine is registered before init runs, so a concurrent build for the same
                // key reuses it instead of creating a second one. It is unregistered if init
                // later fails, so the next build for the key creates a new one.
                engines.put(i, vivoOnlineEngine);
                final int key = i;
                final BaseTtsEngine created = vivoOnlineEngine;
                vivoOnlineEngine.createSynthesise(context, new ISynthesiseInitListener() {
                    @Override
                    public void onInitFailed(int i, int i2, String str) {
                        synchronized (engines) {
                            // The identity check stops this engine's failure from unregistering a
                            // newer engine that was registered under the same key after this one
                            // was removed.
                            if (engines.get(key) == created) {
                                engines.remove(key);
                            }
                        }
                        if (iSynthesiseInitListener != null) {
                            iSynthesiseInitListener.onInitFailed(i, i2, str);
                        }
                    }

                    @Override
                    public void onInitSuccess(int i) {
                        if (iSynthesiseInitListener != null) {
                            iSynthesiseInitListener.onInitSuccess(i);
                        }
                    }
                });
                return vivoOnlineEngine;
            }
            // Reuse path: a second build with key 3 returns the registered engine and calls
            // onInitSuccess(3) at once while holding the lock, whether or not that engine has
            // finished init.
            LogUtil.e("TtsFactory", "tts engine is not null ");
            if (iSynthesiseInitListener != null) {
                iSynthesiseInitListener.onInitSuccess(i);
            }
        }
        return baseTtsEngine;
    }
}
