/*
 * init first checks its arguments, then applies the log level and the network switch. It builds
 * one SpeechContext from the parameters, with a "speechsdk" folder under the app's files
 * directory. It creates the shared websocket client once. It then starts the ASR core and, only if
 * that returns 0, the TTS core, and reports the resulting code to the listener. hasInit is true
 * only when both cores report that they are initialized, and destroy clears both flags.
 */
package com.vivo.speechsdk.application;

import android.app.Application;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.base.utils.NetworkUtil;
import com.vivo.speechsdk.core.portinglayer.context.SpeechContext;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;
import com.vivo.speechsdk.core.vivospeech.asr.VivoAsrSpeechCore;
import com.vivo.speechsdk.core.vivospeech.net.OkHttpWsUtils;
import com.vivo.speechsdk.core.vivospeech.tts.VivoTtsSpeechCore;

import java.io.File;

/**
 * The SDK's entry point: init fills the ASR and TTS contexts from the app's parameters and sets up
 * the socket client the engines share.
 */
public final class SpeechSdk {
    private static final String TAG = "SpeechSdk";

    /**
     * Because it is synchronized on the class, concurrent init and destroy calls run one at a
     * time.
     */
    public static synchronized void init(Application application, SdkParams params, IInitializeListener listener) {
        if (application == null || params == null) {
            if (listener != null) {
                // When either required argument is null, 20101 is the code reported. Nothing else
                // is set up in that case.
                listener.onInitFailed(20101, "application or params is null");
            }
            return;
        }
        LogUtil.setLogValue(params.logValue);
        NetworkUtil.getInstance().setNetEnable(params.netEnable);
        // baseDir ends with a separator, such as filesDir + "/speechsdk/", so file names can be
        // appended to it directly.
        String baseDir = new File(application.getFilesDir(), "speechsdk").getAbsolutePath() + File.separator;
        SpeechContext context = new SpeechContext(application, params.vaid, params.model, params.sysVer,
                params.appVer, params.product, params.anVer, params.pkg, params.bizName, params.userId,
                params.vadMode, params.debugEnable, params.connPoolKeepTime, baseDir);
        // Only the first init creates the client. Later calls keep the existing client, so a
        // changed intervalTime has no effect on them.
        if (OkHttpWsUtils.getInstance().getOkHttpClient() == null) {
            // A non-positive intervalTime falls back to the default ping interval. For example, 0
            // uses DEFAULT_PING_INTERNAL, while 5000 is passed through unchanged.
            OkHttpWsUtils.getInstance().init(OkHttpWsUtils.DEFAULT_CONNECT_TIME, OkHttpWsUtils.DEFAULT_READ_TIME,
                    OkHttpWsUtils.DEFAULT_WRITE_TIME, params.intervalTime > 0 ? params.intervalTime : OkHttpWsUtils.DEFAULT_PING_INTERNAL);
        }
        // 0 means success. A nonzero ASR code skips TTS init and becomes the code reported to the
        // listener.
        int code = VivoAsrSpeechCore.init(context);
        if (code == 0) {
            code = VivoTtsSpeechCore.init(context);
        }
        LogUtil.i(TAG, "init result " + code);
        if (listener != null) {
            if (code == 0) {
                listener.onInitSuccess();
            } else {
                listener.onInitFailed(code, "speech sdk init failed");
            }
        }
    }

    public static boolean hasInit() {
        return VivoAsrSpeechCore.isInit() && VivoTtsSpeechCore.isInit();
    }

    public static synchronized void destroy() {
        // This clears only the two init flags, which makes hasInit false. The websocket client is
        // left in place, so a later init reuses it.
        VivoAsrSpeechCore.initialized = false;
        VivoTtsSpeechCore.initialized = false;
    }

    /**
     * The switch can be changed at any time. While it is false, NetworkUtil reports the network as
     * unavailable.
     */
    public static void setNetEnable(boolean enable) {
        NetworkUtil.getInstance().setNetEnable(enable);
    }

    public static final class SdkParams {
        /**
         * The string fields default to empty rather than null, so any field left unset reaches
         * SpeechContext as an empty string.
         */
        public String vaid = "";
        public String imei = "";
        public String model = "";
        public String sysVer = "";
        public String appVer = "";
        public String product = "";
        public String anVer = "";
        public String pkg = "";
        public String bizName = "";
        public String userId = "";
        public String vadMode = "";
        public boolean netEnable = true;
        /**
         * 3 is android.util.Log.DEBUG, so by default debug messages and above are written.
         */
        public int logValue = 3;
        public int engineMode;
        public boolean debugEnable;
        /**
         * This value goes into SpeechContext unchanged, and its default is 0.
         */
        public long connPoolKeepTime;
        public long intervalTime;

        public static final class Builder {
            /**
             * Every with call writes into this one instance, and build returns that instance
             * rather than a copy. Calling build twice therefore yields the same object, and later
             * with calls still change it.
             */
            private final SdkParams params = new SdkParams();

            public Builder withVaid(String vaid) {
                params.vaid = vaid;
                return this;
            }

            public Builder withBizName(String bizName) {
                params.bizName = bizName;
                return this;
            }

            public Builder withImei(String imei) {
                params.imei = imei;
                return this;
            }

            public Builder withModel(String model) {
                params.model = model;
                return this;
            }

            public Builder withSysVer(String sysVer) {
                params.sysVer = sysVer;
                return this;
            }

            public Builder withAppVer(String appVer) {
                params.appVer = appVer;
                return this;
            }

            public Builder withProduct(String product) {
                params.product = product;
                return this;
            }

            public Builder withAnVer(String anVer) {
                params.anVer = anVer;
                return this;
            }

            public Builder withNetEnable(boolean netEnable) {
                params.netEnable = netEnable;
                return this;
            }

            public Builder withLogValue(int logValue) {
                params.logValue = logValue;
                return this;
            }

            public Builder withEngineMode(int engineMode) {
                params.engineMode = engineMode;
                return this;
            }

            public Builder withDebugEnable(boolean debugEnable) {
                params.debugEnable = debugEnable;
                return this;
            }

            public Builder withPkg(String pkg) {
                params.pkg = pkg;
                return this;
            }

            public Builder withConnPoolKeepTime(long keepTime) {
                params.connPoolKeepTime = keepTime;
                return this;
            }

            public Builder withIntervalTime(long intervalTime) {
                params.intervalTime = intervalTime;
                return this;
            }

            public SdkParams build() {
                return params;
            }
        }
    }
}
