/*
 * Measures elapsed milliseconds between a start mark and a finish call, keeping all bookkeeping in
 * static SparseArrays keyed by eventId plus sectionId. markEvent records the first start time for
 * a key; finishTiming later removes that time, computes now minus start, optionally stores the
 * result in durations and logs it. finishTiming leaves the state at STATE_STARTED, so markEvent
 * cannot restart a key until clearAll empties every map.
 */
package com.vivo.speechsdk.core.vivospeech.asr.b;

import android.util.SparseArray;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public final class AsrTimingTracker {

    public static final int STATE_STARTED = 0;
    public static final int STATE_ENDED = 1;

    public static SparseArray<Long> startTimes = new SparseArray<>();
    public static SparseArray<Long> endTimes = new SparseArray<>();
    public static SparseArray<Integer> states = new SparseArray<Integer>();
    public static SparseArray<Long> durations = new SparseArray<>();

    public static void markFirstByte() {
        markEvent(1, 0);
    }

    /**
     * Returns the duration saved for key 1 by a finishTiming call with saveDuration set, or 0 when
     * none has been saved since clearAll.
     */
    public static synchronized long getFirstByteDuration() {
        return durations.get(1, 0L);
    }

    public static synchronized void clearAll() {
        startTimes.clear();
        durations.clear();
        endTimes.clear();
        states.clear();
    }

    /**
     * Only the first call for a key records a start: markFirstByte at 1000 stores
     * startTimes[1]=1000, and a repeat at 1200 returns early because the state is already
     * STATE_STARTED.
     */
    public static synchronized void markEvent(int eventId, @TimingKey int sectionId) {
        int key = eventId + sectionId;
        int state = states.get(key, -1);
        if (state == -1) {
            states.put(key, STATE_STARTED);
            state = STATE_STARTED;
        } else if (state == STATE_STARTED) {
            return;
        }
        if (state == STATE_STARTED && startTimes.get(key) == null) {
            startTimes.put(key, System.currentTimeMillis());
        }
        // When the key is in STATE_ENDED, every call overwrites its end time with the current
        // time.
        if (state == STATE_ENDED) {
            endTimes.put(key, System.currentTimeMillis());
        }
    }

    public synchronized static long finishTiming(@TimingKey int flag) {
        return finishTiming(flag, 0x0, true);
    }

    /**
     * Returns -1 for a key with no state, 0 when no stored time matched, otherwise the elapsed
     * milliseconds; key 0 never matches because 0 AND anything is 0. Example: a start at 1000 and
     * a finish at 1350 under key 1 gives 350, logged as first_byte_asr_duration=350ms.
     */
    public synchronized static long finishTiming(@TimingKey int flag, @TimingKey int sectionId, boolean saveDuration) {
        int key = flag + sectionId;
        int state = states.get(key, -1); //0 STATE_STARTED  1 STATE_ENDED
        if (state == -1) return -1;
        SparseArray<Long> array = null;
        if (state == STATE_STARTED) {
            array = startTimes;
        }
        if (state == STATE_ENDED) {
            array = endTimes;
        }
        if (array == null) {
            return -1;
        }
        long realStartTime;
        long duration = 0;
        for (int i = 0; i < array.size(); i++) {
            int tkey = array.keyAt(i);
            // A stored key matches when it shares any bit with key and key itself still holds a
            // time; the time read and removed is always the one under key itself.
            if ((tkey & key) != 0 && array.get(key) != null) {
                realStartTime = array.get(key, 0L);
                // Removing key makes array.get(key) null for the rest of the loop, so at most one
                // duration is taken per call and a second finish returns 0.
                array.remove(key);
                long endTime = System.currentTimeMillis();
                duration = endTime - realStartTime;
                if (saveDuration) {
                    durations.put(key, duration);
                }
                String level = "LogCollector";
                String keyName = "unknow_duration";
                switch (key) {
                    case 2:
                        keyName = "end_vad_tolast_duration";
                        break;
                    case 1:
                        keyName = "first_byte_asr_duration";
                        break;
                }
                String msg = keyName + "=" + duration + "ms";
                LogUtil.d(level, msg);
            }
        }
        return duration;
    }

    /**
     * Source-only marker for int timing keys; it does not restrict which values are passed.
     */
    @Target({ElementType.FIELD, ElementType.PARAMETER})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TimingKey {
    }

}
