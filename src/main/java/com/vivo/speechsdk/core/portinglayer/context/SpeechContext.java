/*
 * Holds device and app facts, such as model, system, Android and app versions, package, business
 * name and user id, plus settings: VAD mode, debug switch, connection pool keep time and base file
 * folder. Every field is final and set once by the constructor with no checks, so a null argument
 * reaches readers as null.
 */
package com.vivo.speechsdk.core.portinglayer.context;

import android.content.Context;

/**
 * Process-wide device and app facts that SpeechSdk.init hands to the engines.
 */
public class SpeechContext {
    /**
     * Because every field is final, an instance can be read from any thread without locking once
     * its constructor has returned.
     */
    private final Context context;
    private final String vaid;
    private final String model;
    private final String sysVer;
    private final String appVer;
    private final String product;
    private final String androidVer;
    private final String pkg;
    private final String bizName;
    private final String userId;
    private final String vadMode;
    private final boolean debugEnable;
    private final long connPoolKeepTime;
    private final String baseFileDir;

    /**
     * Arguments are stored in the order given; since most are Strings, swapping two of them still
     * compiles and goes unnoticed.
     */
    public SpeechContext(Context context, String vaid, String model, String sysVer, String appVer,
                         String product, String androidVer, String pkg, String bizName, String userId,
                         String vadMode, boolean debugEnable, long connPoolKeepTime, String baseFileDir) {
        this.context = context;
        this.vaid = vaid;
        this.model = model;
        this.sysVer = sysVer;
        this.appVer = appVer;
        this.product = product;
        this.androidVer = androidVer;
        this.pkg = pkg;
        this.bizName = bizName;
        this.userId = userId;
        this.vadMode = vadMode;
        this.debugEnable = debugEnable;
        this.connPoolKeepTime = connPoolKeepTime;
        this.baseFileDir = baseFileDir;
    }

    public Context getContext() {
        return context;
    }

    public String getVaid() {
        return vaid;
    }

    public String getModel() {
        return model;
    }

    public String getSysVer() {
        return sysVer;
    }

    public String getAppVer() {
        return appVer;
    }

    public String getProduct() {
        return product;
    }

    public String getAndroidVer() {
        return androidVer;
    }

    public String getPkg() {
        return pkg;
    }

    public String getBizName() {
        return bizName;
    }

    public String getUserId() {
        return userId;
    }

    public String getVadMode() {
        return vadMode;
    }

    public boolean isDebugEnable() {
        return debugEnable;
    }

    public long getConnPoolKeepTime() {
        return connPoolKeepTime;
    }

    /** Ends with a path separator. */
    public String getBaseFileDir() {
        return baseFileDir;
    }
}
