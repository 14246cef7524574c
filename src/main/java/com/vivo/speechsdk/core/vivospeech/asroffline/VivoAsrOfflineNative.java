/*
 * Binds Java to the vasrjni native recognizer. The static initializer tries to load the library
 * once and records the result in loaded, which callers check through isLoaded before calling the
 * native methods. setParam takes the PARAM_ keys, with VALUE_ENABLE or VALUE_DISABLE for the
 * on/off settings.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import com.vivo.speechsdk.core.vivospeech.asroffline.engine.NativeRecognizeListener;

public class VivoAsrOfflineNative {

    // 1 支持打标点, 0 无标点
    public static final int PARAM_PUNCT_ENABLE = 1;
    public static final int VALUE_ENABLE = 1;
    public static final int VALUE_DISABLE = 0;

    // 1 数字转阿拉伯数字 0 不转换，仍然用中文汉字
    public static final int PARAM_NUM_FORMAT_ENABLE = 2;

    public static final int PARAM_VAD_END_TIME = 3;

    public static final int PARAM_LOG_LEVEL = 0;

    /**
     * Set to false if loading throws, including UnsatisfiedLinkError, so a missing library does
     * not fail class initialization.
     */
    public static boolean loaded = false;


    static {
        try {
            System.loadLibrary("vasrjni");
            loaded = true;
        } catch (Exception | UnsatisfiedLinkError e) {
            loaded = false;
        }
    }


    public static boolean isLoaded() {
        return loaded;
    }

    public native int init(String initData);

    public native int start();

    public native int writeData(byte[] data, int size);

    public native int stop();

    public native int cancel();

    public native int destory();

    public native int setParam(int key, int value);

    public static native String getVersion();

    public void setVivoRecognizerListener(NativeRecognizeListener nativeListener) {

    }

    /**
     * With SOURCE retention the compiler discards this marker, so it has no effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    public @interface ParamFieldMarker {

    }
}
