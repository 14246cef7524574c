/*
 * Fixed build constants for the recognition module; VivoAsrSpeechCore reads the version name and
 * code through its version getters.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

/**
 * 构建信息常量
 */
public final class AsrBuildConfig {
    public static final String APPLICATION_ID = "com.vivo.speechsdk.core.vivospeech.asr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 4131;
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.1.3.1";
}
