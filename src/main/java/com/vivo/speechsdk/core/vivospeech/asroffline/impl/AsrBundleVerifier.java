/*
 * Checks and fills in the settings bundle for offline speech recognition, and checks that the
 * required native libraries are present. verifyBundle copies the caller's bundle, adds a default
 * for each missing setting, and throws IllegalParamException with a numeric code when a given
 * value is out of range. checkModelDir checks a directory on disk, while checkLibraries and
 * getLibraryDir ask a PathClassLoader for the same LIBRARY_NAMES. verify is the Verifier entry
 * point and passes straight to verifyBundle.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.impl;

import android.os.Bundle;
import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.internal.exception.IllegalParamException;
import com.vivo.speechsdk.core.internal.store.FileStoreManager;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;

import dalvik.system.PathClassLoader;

import java.io.File;

public final class AsrBundleVerifier implements Verifier {
    /**
     * AUDIO_FORMAT, CHANNEL_CONFIG and SAMPLE_RATE are the only values verifyBundle accepts for
     * the format, channel and rate keys, and they are also its defaults.
     */
    public static final int AUDIO_FORMAT = 2;
    public static final int CHANNEL_CONFIG = 16;
    public static final int DEFAULT_AUDIO_SOURCE = 1;
    public static final int DEFAULT_SESSION_ID = 0;
    /**
     * Native library base names, resolved either as lib<name>.so files in a directory or through
     * the class loader; the first entry also locates the library directory.
     */
    public static final String[] LIBRARY_NAMES = {"final", "decoder", "words", "num", "punc"};
    public static final int SAMPLE_RATE = 16000;
    public static final String SAVE_REASON_KEY = "key_save_reason";

    /**
     * Returns 30117 when the path is empty or is not a directory, 30118 at the first missing
     * library (for example a missing "libdecoder.so"), and 0 when all five are present.
     */
    public static int checkModelDir(String str) {
        if (!TextUtils.isEmpty(str)) {
            if (!new File(str).isDirectory()) {
                return 30117;
            }
            for (String str2 : LIBRARY_NAMES) {
                if (!new File(str, "lib" + str2 + ".so").exists()) {
                    return 30118;
                }
            }
            return 0;
        }
        return 30117;
    }

    /**
     * Stops at the first name the loader cannot resolve and returns 30118; returns 0 only when
     * every name resolves.
     */
    public static int checkLibraries(PathClassLoader pathClassLoader) {
        int i = 0;
        while (true) {
            String[] strArr = LIBRARY_NAMES;
            if (i >= strArr.length) {
                return 0;
            }
            if (TextUtils.isEmpty(pathClassLoader.findLibrary(strArr[i]))) {
                return 30118;
            }
            i++;
        }
    }

    /**
     * Strips the file name from the resolved path of the first library, so
     * "/x/lib/arm64/libfinal.so" gives "/x/lib/arm64"; returns null when it cannot be resolved.
     */
    public static String getLibraryDir(PathClassLoader pathClassLoader) {
        String findLibrary = pathClassLoader.findLibrary(LIBRARY_NAMES[0]);
        if (!TextUtils.isEmpty(findLibrary)) {
            return findLibrary.substring(0, findLibrary.lastIndexOf(File.separator));
        }
        return null;
    }

    /**
     * Accepts 500 to 60000 inclusive; a missing key reads as 0 and fails, which is why callers
     * check containsKey first.
     */
    public static boolean isTimeoutValid(String str, Bundle bundle) {
        int i = bundle.getInt(str);
        return i >= 500 && i <= 60000;
    }

    /**
     * Works on a copy so the caller's bundle is never changed; a null input yields a bundle
     * holding only defaults.
     */
    public static Bundle verifyBundle(Bundle bundle) {
        Bundle bundle2 = new Bundle();
        if (bundle != null) {
            bundle2.putAll(bundle);
        }
        boolean z;
        if (bundle2.containsKey("key_vad_enable")) {
            z = bundle2.getBoolean("key_vad_enable");
        } else {
            bundle2.putBoolean("key_vad_enable", true);
            z = true;
        }
        // With VAD on, front and end times default to 5000 and 2000 and must pass isTimeoutValid;
        // with VAD off, the end time is forced to 0 whatever the caller gave.
        if (z) {
            if (bundle2.containsKey("key_vad_front_time")) {
                if (!isTimeoutValid("key_vad_front_time", bundle2)) {
                    throw new IllegalParamException(30109, "vad front time illegal");
                }
            } else {
                bundle2.putInt("key_vad_front_time", 5000);
            }
            if (bundle2.containsKey("key_vad_end_time")) {
                if (!isTimeoutValid("key_vad_end_time", bundle2)) {
                    throw new IllegalParamException(30110, "vad end time illegal");
                }
            } else {
                bundle2.putInt("key_vad_end_time", 2000);
            }
        } else {
            bundle2.putInt("key_vad_end_time", 0);
        }
        if (bundle2.containsKey("key_sample_rate_hz")) {
            int i = bundle2.getInt("key_sample_rate_hz");
            if (i != 16000) {
                throw new IllegalParamException(30103, "sample rate " + i + " illegal");
            }
        } else {
            bundle2.putInt("key_sample_rate_hz", 16000);
        }
        if (bundle2.containsKey("key_channel_config")) {
            int i2 = bundle2.getInt("key_channel_config");
            if (i2 != 16) {
                throw new IllegalParamException(30104, "channel count " + i2 + " illegal");
            }
        } else {
            bundle2.putInt("key_channel_config", 16);
        }
        if (bundle2.containsKey("key_audio_format")) {
            int i3 = bundle2.getInt("key_audio_format");
            if (i3 != 2) {
                throw new IllegalParamException(30105, "audio format " + i3 + " not support");
            }
        } else {
            bundle2.putInt("key_audio_format", 2);
        }
        // Audio source and session id are only defaulted or checked when the built-in recorder is
        // used, which is the default.
        if (!bundle2.containsKey("key_inner_recorder")) {
            bundle2.putBoolean("key_inner_recorder", true);
        }
        if (bundle2.getBoolean("key_inner_recorder")) {
            if (!bundle2.containsKey("key_audio_source")) {
                bundle2.putInt("key_audio_source", 1);
            }
            if (!bundle2.containsKey("key_session_id")) {
                bundle2.putInt("key_session_id", 0);
            } else {
                int i4 = bundle2.getInt("key_session_id");
                if (i4 < 0) {
                    throw new IllegalParamException(30101, "audio session id " + i4 + " illegal");
                }
            }
        }
        if (!bundle2.containsKey("key_chinese_to_digital")) {
            bundle2.putBoolean("key_chinese_to_digital", false);
        }
        // Boolean true becomes 1 and false becomes 0, an Integer is kept, and any other type is
        // replaced by 1.
        if (!bundle2.containsKey("key_punctuation")) {
            bundle2.putInt("key_punctuation", 1);
        } else {
            // Punctuation may be given as boolean or int; store it as int, defaulting to 1
            Object punctuation = bundle2.get("key_punctuation");
            bundle2.putInt("key_punctuation",
                    punctuation instanceof Boolean ? ((Boolean) punctuation).booleanValue() ? 1 : 0
                    : punctuation instanceof Integer ? ((Integer) punctuation).intValue() : 1);
        }
        if (!bundle2.containsKey("key_asr_time_out")) {
            bundle2.putInt("key_asr_time_out", 5000);
        } else if (!isTimeoutValid("key_asr_time_out", bundle2)) {
            throw new IllegalParamException(30108, "asr time out illegal");
        }
        // A format is only checked when a save path is given; the check asks whether the constant
        // contains the given text, so "pcm" maps to ".pcm" and "wav" to ".wav".
        String string = bundle2.getString("key_save_audio_path");
        if (!TextUtils.isEmpty(string)) {
            if (!bundle2.containsKey("key_save_audio_format")) {
                bundle2.putString("key_save_audio_format", ".wav");
            } else {
                String string2 = bundle2.getString("key_save_audio_format");
                String str = ".wav";
                if (".pcm".contains(string2)) {
                    str = ".pcm";
                } else if (!".wav".contains(string2)) {
                    throw new IllegalParamException(30116, "save file type not support");
                }
                bundle2.putString("key_save_audio_format", str);
            }
        }
        // In debug builds with no caller path, audio is saved to a random file in the cache
        // directory, and SAVE_REASON_KEY marks that this path was generated here rather than given
        // by the caller.
        if (VivoAsrSpeechCore.isDebugEnable() && TextUtils.isEmpty(string)) {
            String string3 = bundle2.getString("key_save_audio_format", "");
            // Picks ".pcm" unless the format is non-empty and not contained in ".pcm", in which
            // case ".wav".
            String str2 = ".pcm".contains(string3) ? ".pcm" : !TextUtils.isEmpty(string3) ? ".wav" : ".pcm";
            String str3 = VivoAsrSpeechCore.getPcmFileCacheDir() + File.separator + FileStoreManager.getRandomFileName(str2);
            LogUtil.d("BundleVerify", "put save pcm filepath | " + str3);
            bundle2.putString("key_save_audio_path", str3);
            bundle2.putBoolean(SAVE_REASON_KEY, true);
        }
        LogUtil.d("BundleVerify", bundle2.toString());
        return bundle2;
    }

    /**
     * A non-Bundle argument fails with ClassCastException; null is passed through and yields
     * default settings.
     */
    @Override
    public final Object verify(Object obj) {
        return verifyBundle((Bundle) obj);
    }
}
