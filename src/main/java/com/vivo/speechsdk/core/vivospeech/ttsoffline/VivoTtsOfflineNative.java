/*
 * Java binding to the native library vttsjni: a static block loads it once, and the native methods
 * exchange engine and session handles as long values. initEngine or initEngineQuickly returns the
 * handle that setParam, getParam, getVersion, createSession and destoryEngine take. createSession
 * returns the handle that synthesis, getAudioData and destroySession take. The class also holds
 * integer constants for error and status codes.
 */
package com.vivo.speechsdk.core.vivospeech.ttsoffline;

import com.vivo.speechsdk.core.vivospeech.ttsoffline.internal.session.SessionInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class VivoTtsOfflineNative {

    /**
     * Stays false when loading fails, because the catch covers both Exception and
     * UnsatisfiedLinkError and the class still loads. A native call made while it is false throws
     * UnsatisfiedLinkError.
     */
    public static boolean libraryLoaded = false;

    static {
        try {
            System.loadLibrary("vttsjni");
            libraryLoaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            libraryLoaded = false;
        }
    }

    public static boolean isLibraryLoaded() {
        return libraryLoaded;
    }

    public static final int ERROR_CODE_7000 = 28672;
    public static final int ERROR_CODE_7001 = 28673;
    public static final int ERROR_CODE_7002 = 28674;
    public static final int ERROR_CODE_7003 = 28675;
    public static final int ERROR_CODE_7004 = 28676;
    public static final int ERROR_CODE_7005 = 28677;

    public static final int ERROR_CODE_7007 = 28679;
    public static final int ERROR_CODE_7008 = 28680;
    public static final int ERROR_CODE_7009 = 28681;
    public static final int ERROR_CODE_700A = 28682;
    public static final int ERROR_CODE_700B = 28683;
    public static final int ERROR_CODE_701C = 28700;

    /**
     * The status constants fill the range 32768 to 32785 without gaps, unlike the error constants
     * above, which skip 28678 and then jump to 28700.
     */
    public static final class ResultCodes {
        public static final int STATUS_8000 = 32768;
        public static final int STATUS_8001 = 32769;
        public static final int STATUS_8002 = 32770;
        public static final int STATUS_8003 = 32771;
        public static final int STATUS_8004 = 32772;
        public static final int STATUS_8005 = 32773;
        public static final int STATUS_8006 = 32774;
        public static final int STATUS_8007 = 32775;
        public static final int STATUS_8008 = 32776;
        public static final int STATUS_8009 = 32777;
        public static final int STATUS_800A = 32778;
        public static final int STATUS_800B = 32779;
        public static final int STATUS_800C = 32780;
        public static final int STATUS_800D = 32781;
        public static final int STATUS_800E = 32782;
        public static final int STATUS_800F = 32783;
        public static final int STATUS_8010 = 32784;
        public static final int STATUS_8011 = 32785;

        /**
         * Returns true when the value is none of the codes above.
         */
        public static boolean isKnownCode(long statusCode) {
            boolean known = false;
            if (statusCode == STATUS_8000 ||
                    statusCode == STATUS_8001 ||
                    statusCode == STATUS_8002 ||
                    statusCode == STATUS_8003 ||
                    statusCode == STATUS_8004 ||
                    statusCode == STATUS_8005 ||
                    statusCode == STATUS_8006 ||
                    statusCode == STATUS_8007 ||
                    statusCode == STATUS_8008 ||
                    statusCode == STATUS_8009 ||
                    statusCode == STATUS_800A ||
                    statusCode == STATUS_800B ||
                    statusCode == STATUS_800C ||
                    statusCode == STATUS_800D ||
                    statusCode == STATUS_800E ||
                    statusCode == STATUS_800F ||
                    statusCode == STATUS_8010 ||
                    statusCode == STATUS_8011) {
                known = true;
            }
            return !known;
        }
    }


    /**
     * Takes a configuration path, while initEngineQuickly takes the bundle and configuration
     * contents as byte arrays; both return a long handle.
     */
    public static native long initEngine(String configPath);

    public static native long initEngineQuickly(byte[] bdlBytes, byte[] configBytes);

    public static native int destoryEngine(long engineHandle);

    public static native int getVersion(long engineHandle);

    public static native int setParam(long engineHandle, int key, int value);

    public static native int getParam(long engineHandle, int key);

    public static native long createSession(long engineHandle);

    public static native int destroySession(long sessionHandle);

    /**
     * Takes the text as bytes, so the caller chooses the character encoding before calling.
     */
    public static native int synthesis(long sessionHandle, byte[] text);

    /**
     * Takes a SessionInfo object along with the session handle and returns a byte array.
     */
    public static native byte[] getAudioData(long sessionHandle, SessionInfo info);


    /**
     * SOURCE retention drops the annotation before class files are written, so it marks parameters
     * and fields only in source and cannot be read by reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface ParamKeys {

    }

}
