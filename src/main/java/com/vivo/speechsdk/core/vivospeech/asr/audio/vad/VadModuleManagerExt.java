/*
 * Keeps one process-wide manager that picks and owns the active VadStrategy, normal or
 * full-duplex, and routes init, check, delay and destroy calls to it under one static lock.
 * initMode creates or swaps the strategy to match the requested mode before calling its init, so
 * the mode chosen last decides which check does anything. check works only with the default
 * strategy and fullduplexCheck only with the full-duplex one. destroy clears the current strategy
 * but keeps the object, so a later initMode with the same mode reuses it.
 */
package com.vivo.speechsdk.core.vivospeech.asr.audio.vad;

import android.text.TextUtils;

import com.vivo.speechsdk.base.utils.LogUtil;

/**
 * @ClassName: VadModuleManagerExt
 * @Description: full-duplex vad expand
 */
public class VadModuleManagerExt {

    public static final int VAD_MODE_NORMAL = 1;
    public static final int VAD_MODE_FULL_DUPLEX = 2;

    /**
     * Static and taken by every method, so a strategy swap in initMode cannot interleave with a
     * check on another thread.
     */
    public final static Object lock = new Object();

    public VadStrategy vadStrategy;

    /**
     * Holder idiom: the instance is built when getInstance first touches VadHolder, and class
     * initialization makes that creation thread-safe.
     */
    public static class VadHolder {
        public static final VadModuleManagerExt instance = new VadModuleManagerExt();
    }

    public static VadModuleManagerExt getInstance() {
        return VadHolder.instance;
    }

    /**
     * init vad
     *
     * @param bizName VadCheck initialized biz_name
     * @param mode
     * @return
     */
    public boolean initMode(String bizName, int mode) {
        synchronized (lock) {
            if (TextUtils.isEmpty(bizName)) {
                LogUtil.i("VadModuleManagerExt", " bizName is null");
                return false;
            }
            // Example: with a DefaultVadStrategy installed, mode 2 swaps in a new
            // FullDuplexVadStrategy, while mode 1 or any other value keeps or installs the default
            // one.
            if (null == vadStrategy) {
                if (VAD_MODE_FULL_DUPLEX == mode) {
                    vadStrategy = new FullDuplexVadStrategy();
                } else {
                    vadStrategy = new DefaultVadStrategy();
                }
            } else {
                if (VAD_MODE_FULL_DUPLEX == mode) {
                    if (vadStrategy instanceof DefaultVadStrategy) {
                        vadStrategy = new FullDuplexVadStrategy();
                    }
                } else if (vadStrategy instanceof FullDuplexVadStrategy) {
                    vadStrategy = new DefaultVadStrategy();
                }
            }
            // Calling this again on an already initialized default strategy returns true without
            // calling VadCheck, whereas a full-duplex strategy initializes again.
            return vadStrategy.init(bizName);
        }
    }

    /**
     * clear vad
     */
    public void destroy() {
        synchronized (lock) {
            if (null != vadStrategy) {
                vadStrategy.clear();
            }
        }
    }

    /**
     * @param audio data
     * @return vad state, -1 if no default strategy is set
     */
    public int check(short[] audio) {
        synchronized (lock) {
            if (null != vadStrategy && vadStrategy instanceof DefaultVadStrategy) {
                return ((DefaultVadStrategy) vadStrategy).check(audio);
            }
        }
        // Reached when no strategy exists or the current one is full-duplex.
        return -1;
    }

    /**
     * @param audio    data
     * @param vadAudio vad flag and audio data
     */
    public void fullduplexCheck(short[] audio, VadAudio vadAudio) {
        synchronized (lock) {
            if (null != vadStrategy && vadStrategy instanceof FullDuplexVadStrategy) {
                ((FullDuplexVadStrategy) vadStrategy).fullDuplexCheck(audio, vadAudio);
            }
        }
    }

    public int getVadInnerDelay() {
        synchronized (lock) {
            if (null != vadStrategy) {
                return vadStrategy.getVadInnerDelay();
            }
            // Returns 0 before any initMode call, matching what an uninitialized strategy reports.
            return 0;
        }
    }
}
