/*
 * Process-wide static holder for device and app identity, the thread pool and the SDK file paths.
 * It is filled once by init from a SpeechContext. Other classes read this state through the static
 * getters; VivoRecognizeEngine.init, for example, refuses to run until isInit returns true. init
 * also configures OkHttpWsUtils connection pooling. The file paths all derive from SDK_LOG_DIR,
 * which is set during init.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import android.content.Context;

import com.vivo.speechsdk.base.thread.DefaultThreadCachePool;
import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.portinglayer.context.SpeechContext;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;

import java.io.File;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 语音业务的context, 用于存放一些公共数据
 */
public final class VivoAsrSpeechCore {

    public static Context context;
    //线程池
    public static volatile ThreadPoolExecutor threadPoolExecutor = DefaultThreadCachePool.getInstance();
    /**
     * These fields default to empty strings until init copies the values from the SpeechContext.
     */
    public static String vaid = "";
    public static String userId = "";
    public static String model = "";
    public static String sysVer = "";
    public static String appVer = "";
    public static String product = "";
    /**
     * Unlike its neighbours, anVer has no default and stays null until init runs.
     */
    public static String anVer;
    public static String pkg = "";
    public static String businessName = "";

    public static String vadMode = "";

    public static boolean debugEnable;

    /**
     * SDK_LOG_DIR ends with a separator, so each path getter appends a bare name. With a base dir
     * of "/files/", SDK_LOG_DIR is "/files/asr/" and getPcmFileCacheDir returns "/files/asr/pcm".
     */
    public static String SDK_LOG_DIR;

    /**
     * sdk日志文件路径
     */
    public static String getVivoAsrLogFile() {
        // Before init, SDK_LOG_DIR is null, so string concatenation makes these getters return
        // values that begin with "null".
        return SDK_LOG_DIR + "speech.txt";
    }

    public static String getPcmFileCacheDir() {
        return SDK_LOG_DIR + "pcm";
    }

    public static String getOpusFileCacheDir() {
        return SDK_LOG_DIR + "opus";
    }

    public static String getVadAudioOutputDir() {
        return SDK_LOG_DIR + "vad";
    }

    public static String getVadAudioInputDir() {
        return SDK_LOG_DIR + "vadInput";
    }

    public static String getSdkLogDir() {
        return SDK_LOG_DIR + "log";
    }

    public static String getAnVer() {
        return anVer;
    }

    public static String getVersionName() {
        return AsrBuildConfig.VERSION_NAME;
    }

    public static int getVersionCode() {
        return AsrBuildConfig.VERSION_CODE;
    }

    public static String getUserId() {
        return userId;
    }

    public static ThreadPoolExecutor getThreadPoolExecutor() {
        return threadPoolExecutor;
    }

    public static String getVaid() {
        return vaid;
    }

    public static String getModel() {
        return model;
    }

    public static String getSysVer() {
        return sysVer;
    }

    public static String getAppVer() {
        return appVer;
    }

    public static String getProduct() {
        return product;
    }

    public static String getPkg() {
        return pkg;
    }

    public static String getBusinessName() {
        return businessName;
    }

    public static String getVadMode() {
        return vadMode;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * This flag is set only after every field is assigned. Because it is volatile, a caller that
     * sees true also sees the populated fields.
     */
    public static volatile boolean initialized = false;

    public static int init(SpeechContext context) {

        // Repeated calls return success without re-reading the context, so later context changes
        // are ignored.
        if (initialized) return 0;

        // 20101 is returned when either the SpeechContext or its Android Context is null, and
        // nothing is assigned in that case.
        if (context == null || context.getContext() == null) {
            return 20101;
        }

        VivoAsrSpeechCore.context = context.getContext();

        VivoAsrSpeechCore.vaid = context.getVaid();
        VivoAsrSpeechCore.model = context.getModel();
        VivoAsrSpeechCore.sysVer = context.getSysVer();
        VivoAsrSpeechCore.appVer = context.getAppVer();
        VivoAsrSpeechCore.product = context.getProduct();
        VivoAsrSpeechCore.anVer = context.getAndroidVer();
        VivoAsrSpeechCore.pkg = context.getPkg();
        VivoAsrSpeechCore.businessName = context.getBizName();
        VivoAsrSpeechCore.userId = context.getUserId();
        vadMode = context.getVadMode();
        VivoAsrSpeechCore.debugEnable = context.isDebugEnable();


        // 网络连接池配置
        long connPoolKeepTime = context.getConnPoolKeepTime();
        // A non-zero keep time turns connection pooling on. Zero turns it off, and the zero keep
        // time is still passed on to OkHttpWsUtils.
        if (connPoolKeepTime != 0) {
            OkHttpWsUtils.getInstance().setConnPoolEnable(true);
            OkHttpWsUtils.getInstance().setConnPoolConnKeepTime(connPoolKeepTime);
        } else {
            OkHttpWsUtils.getInstance().setConnPoolEnable(false);
            OkHttpWsUtils.getInstance().setConnPoolConnKeepTime(connPoolKeepTime);
        }

        // The "asr" folder is appended directly to the base dir, so the base dir needs its own
        // trailing separator to form a subfolder.
        SDK_LOG_DIR = new StringBuilder(context.getBaseFileDir()).append("asr").append(File.separator).toString();
        initialized = true;
        LogUtil.d("VivoAsrSpeechCore", "VivoSpeechCore 初始化成功");
        return 0;
    }

    public static boolean isInit() {
        return initialized;
    }

}
