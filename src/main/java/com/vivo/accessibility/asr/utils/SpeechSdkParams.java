package com.vivo.accessibility.asr.utils;

/**
 * The device and app details the speech SDK is initialised with.
 */
public class SpeechSdkParams {
    public String businessName;
    public String versionCode;
    public String productVersion;
    public String newAppId;
    public String vaid;
    public String identity;
    public String property;
    public String productName;
    public String pkgName;
    public boolean isNetEnable;
    /**
     * Milliseconds.
     */
    public int connPoolKeepTime;
    public int intervalTime;
}
