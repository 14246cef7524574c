/*
 * Wraps VivoAsrOfflineNative in a state machine whose methods are all synchronized, so state
 * checks, native calls and state changes never overlap. The states are 1 (uninitialized), 0
 * (initialized), 2 (started), 3 (stopped or cancelled) and 4 (destroyed). Raw native failures go
 * into lastError, and callers get SDK codes in the 30xxx range instead. The expected order is
 * init, start, any number of writeData calls, stop or cancel, then destroy. start is accepted in
 * states 0, 2 and 3.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

import android.os.Bundle;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asroffline.VivoAsrOfflineNative;

public final class NativeRecognizerEngine implements NativeRecognizerApi {

    private static final String TAG = "RecognizerCore";
    public int state = 1; //默认为未初始化状态
    /**
     * Holds the raw native code from the most recent failure and is not reset when a later call
     * succeeds.
     */
    public int lastError = 0;

    public VivoAsrOfflineNative nativeLib;

    public NativeRecognizerEngine() {
        nativeLib = new VivoAsrOfflineNative();
    }

    @Override
    public final synchronized int init(String initOptions) {
        // After destroy, state 4 makes isReady false, so init runs the native init again.
        if (isReady())
            return 0; // idempotent

        // Returns 30119 when the native library failed to load.
        if (!VivoAsrOfflineNative.isLoaded())
            return 30119;

        try {
            LogUtil.w(TAG, "native engine init  | begin ");
            // Offset 0 uses key 1000001, apart from the outer 1001001 timing that
            // OfflineAsrRecognizer keeps.
            PerformanceTimer.markStartRepeatable(PerformanceTimer.STAGE_ENGINE_INIT);

            int nativeErr = nativeLib.init(initOptions);
            PerformanceTimer.endStage(PerformanceTimer.STAGE_ENGINE_INIT);
            // The state stays 1 after a native failure, so init can be retried.
            if (nativeErr != 0) {
                lastError = nativeErr;
                LogUtil.w(TAG, "native engine init error | " + nativeErr);
                return 30002;
            }
            state = 0;
        } catch (Exception e) {
            LogUtil.e(TAG, "call init failed " + e.getMessage());
            return 30002;
        }

        return 0;
    }

    public final boolean isReady() {
        return state != 1 && state != 4;
    }

    @Override
    public final synchronized int start(Bundle options, NativeRecognizeListener listener) {
        if (!isReady())
            return 30001;

        try {
            // The listener is set before the parameters and before native start.
            nativeLib.setVivoRecognizerListener(listener);
            if (options != null) {
                // Missing keys read as 0 or false, which turns punctuation and digit conversion
                // off and sets the VAD end time to 0.
                int key_punctuation = options.getInt("key_punctuation");
                boolean key_chinese_to_digital = options.getBoolean("key_chinese_to_digital");
                int key_vad_end_time = options.getInt("key_vad_end_time");

                // The return values of setParam are not checked.
                nativeLib.setParam(VivoAsrOfflineNative.PARAM_PUNCT_ENABLE, key_punctuation);
                nativeLib.setParam(VivoAsrOfflineNative.PARAM_NUM_FORMAT_ENABLE, key_chinese_to_digital ? VivoAsrOfflineNative.VALUE_ENABLE : VivoAsrOfflineNative.VALUE_DISABLE);
                nativeLib.setParam(VivoAsrOfflineNative.PARAM_VAD_END_TIME, key_vad_end_time);
                nativeLib.setParam(VivoAsrOfflineNative.PARAM_LOG_LEVEL, 0);
            } else {
                // With null options no setParam call is made, so whatever values the native side
                // holds are used.
                LogUtil.e(TAG, "start bundle is null !!!");
            }
            LogUtil.w(TAG, "native start | begin ");
            int nativeErr = nativeLib.start();
            if (nativeErr != 0) {
                lastError = nativeErr;
                LogUtil.w(TAG, "native start error | " + nativeErr);
                return 30121;
            }
            state = 2;
        } catch (Exception e) {
            LogUtil.e(TAG, "call start failed " + e.getMessage());
            return 30121;
        }

        return 0;
    }

    @Override
    public final synchronized int writeData(byte[] data, int size) {
        // Audio is accepted only while started. In any other state it returns 30124 without
        // calling native code.
        if (state != 2)
            return 30124;

        try {
            int nativeErr = nativeLib.writeData(data, size);
            if (nativeErr != 0) {
                lastError = nativeErr;
                LogUtil.w(TAG, "native writeData error | " + nativeErr);
                return 30120;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "call writeData failed " + e.getMessage());
            return 30120;
        }

        return 0;
    }

    @Override
    public final synchronized int stop() {
        // Stopping when not started returns 0. stop and cancel both move to state 3, and both
        // return 30122 on failure.
        if (state != 2)
            return 0; // idempotent

        try {
            LogUtil.w(TAG, "native stop | begin ");
            int nativeErr = nativeLib.stop();
            if (nativeErr != 0) {
                lastError = nativeErr;
                LogUtil.w(TAG, "native stop error | " + nativeErr);
                return 30122;
            }
            state = 3;
        } catch (Exception e) {
            LogUtil.e(TAG, "call stop failed " + e.getMessage());
            return 30122;
        }

        return 0;
    }

    @Override
    public final synchronized int cancel() {
        if (state != 2)
            return 0; // idempotent

        try {
            LogUtil.w(TAG, "native cancel | begin ");
            int nativeErr = nativeLib.cancel();
            if (nativeErr != 0) {
                lastError = nativeErr;
                LogUtil.w(TAG, "native cancel error | " + nativeErr);
                return 30122;
            }
            state = 3;
        } catch (Exception e) {
            LogUtil.e(TAG, "call cancel failed " + e.getMessage());
            return 30122;
        }

        return 0;
    }

    @Override
    public final synchronized int destroy() {
        if (!isReady())
            return 0; // idempotent

        try {
            LogUtil.w(TAG, "native destory | begin ");
            // cancel does nothing unless the state is 2, and its result is ignored, so destroy
            // goes on even if cancel fails. Reentering the monitor is allowed.
            cancel(); //确保cancel到位
            int nativeErr = nativeLib.destory();
            if (nativeErr != 0) {
                lastError = nativeErr;
                LogUtil.w(TAG, "native destory error | " + nativeErr);
                return 30123;
            }
            // Once destroyed, isReady is false, so start returns 30001 until init succeeds again.
            state = 4;
        } catch (Exception e) {
            LogUtil.e(TAG, "call destory failed " + e.getMessage());
            return 30123;
        }

        return 0;
    }

}
