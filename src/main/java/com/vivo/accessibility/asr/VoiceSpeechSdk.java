/*
 * Wraps the speech SDK in a lazily created, process-wide singleton that tracks its init state and
 * passes init results on to registered listeners. initSpeechSdk marks the state INITIALIZING and
 * builds the SDK parameters from the caller's values. The SDK callback then sets INITIALIZED or
 * UNINITIALIZED before notifying the listeners. destorySDK drops the singleton, so the next
 * getInstance builds a fresh one.
 */
package com.vivo.accessibility.asr;

import android.app.Application;
import android.os.Build;

import com.vivo.accessibility.asr.utils.LogUtil;
import com.vivo.accessibility.asr.utils.SpeechSdkParams;
import com.vivo.speechsdk.application.SpeechSdk;
import com.vivo.speechsdk.core.portinglayer.service.IInitializeListener;

import java.util.HashSet;
import java.util.Iterator;

public class VoiceSpeechSdk {

    public HashSet listeners;

    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    public static volatile VoiceSpeechSdk instance;

    public SdkStatus.SpeechSDKStatus status = null;

    public VoiceSpeechSdk() {
        this.status = new SdkStatus.SpeechSDKStatus();
        this.listeners = new HashSet();
    }

    public static VoiceSpeechSdk getInstance() {
        if (instance == null) {
            synchronized (VoiceSpeechSdk.class) {
                if (instance == null) {
                    instance = new VoiceSpeechSdk();
                }
            }
        }
        return instance;
    }

    /**
     * Afterwards this object's listeners and status are null. registListener and getSpeechStatus
     * check for that, and getSpeechStatus then reports UNINITIALIZED.
     */
    public void destorySDK() {
        SpeechSdk.destroy();
        this.listeners.clear();
        this.listeners = null;
        this.status = null;
        instance = null;
    }

    public int getSpeechStatus() {
        return this.status != null ? this.status.getSpeechSdkInitStatus() : SdkStatus.UNINITIALIZED;
    }

    /**
     * Only promotes the stored state to INITIALIZED. A false result leaves it unchanged, so an
     * in-progress INITIALIZING stays as it is.
     */
    public boolean hasInit() {
        boolean hasInit = SpeechSdk.hasInit();
        if (hasInit && this.status != null) {
            this.status.setSpeechSdkInitStatus(SdkStatus.INITIALIZED);
        }

        return hasInit;
    }

    public void initSpeechSdk(final Application application, final SpeechSdkParams sdkParams) {
        if (this.status != null) {
            this.status.setSpeechSdkInitStatus(SdkStatus.INITIALIZING);
        }

        // Identity fields come from the caller's params. The Android release and the log and debug
        // settings come from the platform and LogUtil flags, and the engine mode is fixed at 1.
        SpeechSdk.SdkParams params = new SpeechSdk.SdkParams.Builder()
                .withVaid(sdkParams.vaid)
                .withImei(sdkParams.identity)
                .withModel(sdkParams.property)
                .withSysVer(sdkParams.productVersion)
                .withAppVer(sdkParams.versionCode)
                .withProduct(sdkParams.productName)
                .withAnVer(Build.VERSION.RELEASE)
                .withNetEnable(sdkParams.isNetEnable)
                .withLogValue(LogUtil.DEBUG ? 3 : 7)
                .withEngineMode(1)
                .withDebugEnable(LogUtil.DEBUG && LogUtil.ISROOT)
                .withPkg(sdkParams.pkgName)
                .withBizName(sdkParams.businessName)
                .withConnPoolKeepTime(sdkParams.connPoolKeepTime)
                .withIntervalTime(sdkParams.intervalTime)
                .build();

        // Listeners registered when the callback fires are notified in HashSet iteration order,
        // which is unspecified. Null entries are skipped.
        SpeechSdk.init(application, params, new IInitializeListener() {
            @Override
            public void onInitFailed(int errorCode, String errorMsg) {
                if (VoiceSpeechSdk.this.status != null) {
                    VoiceSpeechSdk.this.status.setSpeechSdkInitStatus(SdkStatus.UNINITIALIZED);
                }
                Iterator iterator = VoiceSpeechSdk.this.listeners.iterator();

                while (iterator.hasNext()) {
                    ISpeechSdkInitListener listener = (ISpeechSdkInitListener) iterator.next();
                    if (listener != null) {
                        listener.onInitFailed(errorCode, errorMsg);
                    }
                }

            }

            @Override
            public void onInitSuccess() {
                if (VoiceSpeechSdk.this.status != null) {
                    VoiceSpeechSdk.this.status.setSpeechSdkInitStatus(SdkStatus.INITIALIZED);
                }
                Iterator iterator = VoiceSpeechSdk.this.listeners.iterator();

                while (iterator.hasNext()) {
                    ISpeechSdkInitListener listener = (ISpeechSdkInitListener) iterator.next();
                    if (listener != null) {
                        listener.onInitSuccess();
                    }
                }

            }
        });



    }

    /**
     * The set ignores duplicates, so registering the same listener twice still gives one callback
     * per event.
     */
    public void registListener(ISpeechSdkInitListener listener) {
        if (listener != null && this.listeners != null) {
            this.listeners.add(listener);
        }

    }

    public void removeListener(ISpeechSdkInitListener listener) {
        if (listener != null && this.listeners != null && this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }

    }

    public void setSpeechSdkNet(boolean isNetworkConnected) {
        SpeechSdk.setNetEnable(isNetworkConnected);
    }
}
