/*
 * Build-time constants for this module: application id, release build type, empty flavor, version
 * code and name, and a debug flag that is off.
 */
package com.vivo.speechsdk.core.vivospeech.lasr;

public final class LasrBuildConfig {
    public static final String APPLICATION_ID = "com.vivo.speechsdk.core.vivospeech.lasr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 4131;
    public static final String VERSION_NAME = "4.1.3.1";
    public static final boolean DEBUG = false;
}
