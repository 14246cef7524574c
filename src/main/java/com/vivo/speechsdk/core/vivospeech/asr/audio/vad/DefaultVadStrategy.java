/*
 * Runs voice activity detection in the non full-duplex mode through static VadCheck calls, guarded
 * by an initialized flag. init calls VadCheck.init once and keeps returning true until clear
 * resets VadCheck and drops the flag. Before init succeeds, check returns -1 and getVadInnerDelay
 * returns 0.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/** 
* @Description: non full-duplex 
*
*/
public class DefaultVadStrategy implements VadStrategy {
    private static final String TAG = "DefaultVadStrategy";
    /**
     * Set by init from VadCheck's result and reset by clear; every other method reads it before
     * touching VadCheck.
     */
    public final AtomicBoolean initialized = new AtomicBoolean(false);

    /**
     * @param audio data
     * @return vad state, -1 if not initialized
     */
    public int check(short[] audio) {
        if (initialized.get()) {
            return VadCheck.check(audio);
        }
        return -1;
    }

    /**
     * reset vad
     */
    @Override
    public void clear() {
        if (initialized.get()) {
            LogUtil.i(TAG, "DefaultVadStrategy clear");
            // The flag is dropped after the reset, so the next init calls VadCheck.init again.
            VadCheck.clear();
            initialized.set(false);
        }
    }

    @Override
    public int getVadInnerDelay() {
        if (initialized.get()) {
            return VadCheck.getVadInnerDelay();
        }
        return 0;
    }

    @Override
    public boolean hasInit() {
        return initialized.get();
    }

    /**
     * init once; later calls return true until clear
     *
     * @param biz_name
     * @return
     */
    @Override
    public boolean init(String biz_name) {

        if (initialized.get()) {
            return true;
        }
        // An empty name fails without calling VadCheck and leaves the flag unchanged.
        if (TextUtils.isEmpty(biz_name)) {
            LogUtil.i(TAG, "bizName is null");
            return false;
        }
        boolean init = VadCheck.init(biz_name);
        initialized.set(init);
        LogUtil.i(TAG, "DefaultVadStrategy init flag = " + init);
        return init;
    }

}
