/*
 * Drives full-duplex voice activity detection through VadCheck.fullDuplexInit and
 * VadCheck.fullDuplexCheck, which reports its output into a caller-supplied VadAudio. Unlike the
 * default strategy, init calls the native initialization on every call and overwrites the flag
 * with the result. check, clear and getVadInnerDelay do nothing, or return 0, while the flag is
 * false.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/** 
* @Description: full-duplex
*
*/
public class FullDuplexVadStrategy implements VadStrategy{
    private static final String TAG = "FullDuplexVadStrategy";
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * @param audio
     * @param vadAudio
     */
    public void fullDuplexCheck(short[] audio,VadAudio vadAudio) {
        // Without a successful init, vadAudio is left exactly as the caller passed it.
        if (initialized.get()) {
            VadCheck.fullDuplexCheck(audio,vadAudio);
        }
    }

    /**
     * reset vad
     */
    @Override
    public void clear() {
        if (initialized.get()) {
            LogUtil.i(TAG, "FullDuplexVadStrategy clear");
            VadCheck.clear();
            initialized.set(false);
        }
    }

    @Override
    public int getVadInnerDelay() {
        if(initialized.get()){
            LogUtil.i(TAG, "FullDuplexVadStrategy getVadInnerDelay");
            return VadCheck.getVadInnerDelay();
        }
        return 0;
    }

    @Override
    public boolean hasInit() {
        return initialized.get();
    }

    /**
     * full flow : init -> check -> clear -> init
     * @param biz_name
     * @return
     */
    @Override
    public boolean init(String biz_name) {

        if (TextUtils.isEmpty(biz_name)) {
            return false;
        }
        boolean init = VadCheck.fullDuplexInit(biz_name);
        // A failed re-init clears the flag, even if an earlier init had succeeded.
        initialized.set(init);
        LogUtil.i(TAG, "FullDuplexVadStrategy init flag = " + init);
        return init;
    }

}
