/*
 * Stores one int, under engineType, in the private speechsdk_prefs file, opened through the ASR
 * core's context. Without that context, reads return 1 and writes are dropped.
 */
package com.vivo.speechsdk.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

/**
 * The SDK's own preferences: the last ASR engine type reported.
 */
public class SharedPrefsUtil {
    private static final String FILE = "speechsdk_prefs";
    private static final String KEY_ENGINE_TYPE = "engineType";

    private static class Holder {
        static final SharedPrefsUtil INSTANCE = new SharedPrefsUtil();
    }

    public static SharedPrefsUtil getInstance() {
        return Holder.INSTANCE;
    }

    private SharedPreferences prefs() {
        Context context = VivoAsrSpeechCore.getContext();
        return context == null ? null : context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getEngineType() {
        SharedPreferences sp = prefs();
        // 1 is returned both when the key has never been written and when there is no context.
        return sp == null ? 1 : sp.getInt(KEY_ENGINE_TYPE, 1);
    }

    public void setEngineType(int engineType) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            // apply updates the in-memory copy at once and writes to disk in the background, so a
            // later getEngineType sees the new value straight away.
            sp.edit().putInt(KEY_ENGINE_TYPE, engineType).apply();
        }
    }
}
