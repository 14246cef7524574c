/*
 * Times labelled phases in milliseconds, keyed by int bit masks in a shared static SparseArray of
 * start times. begin stores the current time under (id + type) with a flag bit OR'd in. end or
 * duration later finds every start key that shares any bit with (id + flag), logs the elapsed time
 * and can save it in durations for get. Because matching is on shared bits rather than equality,
 * one end call can close several started keys; all methods that change the arrays lock on the
 * class.
 */
package com.vivo.speechsdk.core.vivospeech.tts.log;

import android.util.SparseArray;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 记录各日志点的开始时间，并计算、打印耗时
 */
public class LogCollector {

    /**
     * Source-only marker annotation for collect-type parameters and fields; it adds no runtime
     * check.
     */
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.SOURCE)
    public @interface CollectType {
    }

    public static final int KEEP_AWAYS = 1 << 30;
    public static final int FULSH_AWAYS = 1 << 29;

    public final static SparseArray<Long> startTimes = new SparseArray<>();
    public final static SparseArray<Long> durations = new SparseArray<>();

    public static void begin(int id) {
        begin(id, KEEP_AWAYS, 0x0);
    }

    /**
     * The second argument is added to id as the type, and the KEEP_AWAYS bit is OR'd in as the
     * flag.
     */
    public static void begin(int id, int type) {
        begin(id, KEEP_AWAYS, type);
    }

    public synchronized static void end(int id) {
        duration(id, 0x0, true, false);
    }

    public synchronized static void end(int id, int type) {
        duration(id, type, true, false);
    }

    /**
     * Always logs the result; isAdd decides whether it is also stored for get.
     */
    public synchronized static long duration(int id, boolean isAdd) {
        return duration(id, 0x0, true, isAdd);
    }

    public synchronized static void clear() {
        startTimes.clear();
        durations.clear();
    }

    /**
     * Returns 0 when nothing was saved under id, for example when it ended with isAdd false.
     */
    public synchronized static long get(int id) {
        return durations.get(id, 0L);
    }

    /**
     * @param isPrint 是否打印结果
     * @param isAdd   是否记录
     * @return duration
     */
    public synchronized static long duration(int id, int flag, boolean isPrint, boolean isAdd) {
        // Example: begin(5) stores key 5 | 1<<30. end(5) gives yId 5, which shares bits with that
        // key but is not equal to it, so the key is replaced by 1<<30 with the same start time and
        // 5's elapsed time is logged.
        int yId = id + flag;

        // Returns -1 when nothing has started; 0 is returned when entries exist but none matches.
        if (startTimes.size() == 0) {
            return -1;
        }

        int index = 0;
        long duration = 0;
        while (index < startTimes.size()) {
            int key = startTimes.keyAt(index);
            int size = startTimes.size();
            // Any shared bit counts, so id 3 also matches a key started for id 1.
            if ((yId & key) != 0) {
                long beginTimestamp = startTimes.get(key, 0L);
                if (yId == key) {
                    startTimes.remove(yId);
                } else {
                    // 保留未结束部分的位，继续计时
                    startTimes.remove(key);
                    startTimes.put(Math.abs(key - yId), beginTimestamp);
                }
                duration = System.currentTimeMillis() - beginTimestamp;

                if (isAdd) {
                    durations.put(yId, duration);
                }

                if (isPrint) {
                    LogUtil.d("LogCollector", LogConstant.getLogTypeName(yId) + "=" + duration + "ms");
                }
            }
            // When a match was removed with no replacement, the array shrank and the next key now
            // sits at index, so index stays put; otherwise it advances by one.
            index += 1 - (size - startTimes.size());
        }
        // With several matches, only the last one's elapsed time is returned.
        return duration;
    }

    /**
     * 以 (id + type) 加上收集类型标志位作为 key 记录开始时间
     */
    public synchronized static void begin(int id, int flag, int type) {
        int yId = (id + type) | flag;
        // A key that is already running keeps its first start time on a repeated begin, unless the
        // FULSH_AWAYS bit is in flag, which forces a restart.
        if (startTimes.indexOfKey(yId) < 0 || (yId & FULSH_AWAYS) != 0) {
            startTimes.put(yId, System.currentTimeMillis());
        }
    }
}
