/*
 * Process-wide static holder for the device and app facts copied from a SpeechContext, plus the
 * cache folders built from its base directory. Until init succeeds the strings are empty, and
 * context and ttsDir are null.
 */
package com.vivo.speechsdk.core.vivospeech.tts;

import android.content.Context;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.context.SpeechContext;

import java.io.File;

/**
 * The synthesis side's context (the twin of VivoAsrSpeechCore): device and app facts for the
 * request frames, and the folders where received PCM is kept.
 */
public final class VivoTtsSpeechCore {
    public static final int VERSION_CODE = 4131;

    public static Context context;
    public static String vaid = "";
    public static String model = "";
    public static String sysVer = "";
    public static String appVer = "";
    public static String product = "";
    public static String pkg = "";
    /** Ends with a path separator once init has run. */
    public static String ttsDir;

    public static volatile boolean initialized = false;

    public static int init(SpeechContext speechContext) {
        // Later calls return 0 without reading the new context, so the first SpeechContext that
        // succeeds is the one kept.
        if (initialized) return 0;
        // Returns 20101 and leaves initialized false, so init can be called again with a usable
        // context.
        if (speechContext == null || speechContext.getContext() == null) {
            return 20101;
        }
        context = speechContext.getContext();
        vaid = speechContext.getVaid();
        model = speechContext.getModel();
        sysVer = speechContext.getSysVer();
        appVer = speechContext.getAppVer();
        product = speechContext.getProduct();
        pkg = speechContext.getPkg();
        // The base is used exactly as given, so it needs its own trailing separator; for example,
        // a base of files/ gives files/tts/.
        ttsDir = speechContext.getBaseFileDir() + "tts" + File.separator;
        // Set last, so once isInit reports true every field above has already been assigned.
        initialized = true;
        LogUtil.d("VivoTtsSpeechCore", "VivoTtsSpeechCore init ok");
        return 0;
    }

    public static boolean isInit() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static String getVaid() {
        return vaid;
    }

    public static String getSysVer() {
        return sysVer;
    }

    public static String getProduct() {
        return product;
    }

    public static String getModel() {
        return model;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static String getPkg() {
        return pkg;
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static File getPcmFileCacheDir() {
        // Built by plain concatenation onto ttsDir; for example, files/tts/ gives files/tts/pcm.
        return new File(ttsDir + "pcm");
    }

    public static File getPrePcmFileCacheDir() {
        return new File(ttsDir + "prePcm");
    }
}
