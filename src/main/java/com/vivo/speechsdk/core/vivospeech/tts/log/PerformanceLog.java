/*
 * Times named phases in wall-clock milliseconds. Each key is the phase name joined to an int ext
 * by an underscore, so the same phase can be timed for several ext values at once. begin stores a
 * start time in a shared static ArrayMap; end or duration removes it, logs the name and elapsed
 * time and returns it. The String constants are phase names for callers to pass in.
 */
package com.vivo.speechsdk.core.vivospeech.tts.log;

import android.util.ArrayMap;

import com.vivo.speechsdk.base.utils.LogUtil;

public class PerformanceLog {
    public static final String PER_ONLINE_FIRST_BYTE_TIME_DURATION = "online_one_txt_duration"; // 首次数据获取时长
    public static final String PER_ONLINE_PRE_PLAYER_DURATION_DURATION = "online_pre_one_txt_duration"; // 首次数据播放时长
    public static final String PER_FIRST_BYTE_TIME_DURATION = "first_byte_duration"; // 首次音频数据生成时长
    public static final String PER_PLAY_DURATION = "play_duration"; // 从开始播放到声音响起的时长
    public static final String PER_PCM_LAYER = "pcm_player_duration"; // pcm播放层完成合成时长
    public static final String PER_STOP_DURATION = "stop_duration"; // 开始停止到停止完成时长
    public static final String PER_INIT_ENGINE_DURATION = "init_engine_duration"; // 初始化引擎时长
    public static final String PER_INIT_ENGINE_ASSETS_RES_DURATION = "init_engine_assets_duration"; // 初始化assets资源时长
    public static final String PER_INIT_ENGINE_PATH_RES_DURATION = "init_engine_path_duration"; // 初始化外部资源目录文件时长
    public static final String PER_TOTAL_BYTE_TIME_DURATION = "total_byte_duration";

    public static final ArrayMap<String, Long> startTimes = new ArrayMap<>();

    public static void begin(String id) {
        begin(id, 0);
    }

    public static void end(String id) {
        end(id, 0);
    }

    public static long duration(String id) {
        return duration(id, 0);
    }

    public synchronized static void begin(String id, int ext) {
        // A repeated begin for the same key overwrites the start time and restarts the timing.
        startTimes.put(id + "_" + ext, System.currentTimeMillis());
    }

    /**
     * Discards the result; the logging happens inside duration.
     */
    public static void end(String id, int ext) {
        duration(id, ext);
    }

    public synchronized static long duration(String id, int ext) {
        String key = id + "_" + ext;
        long duration = 0;
        // Returns 0 without logging for a key that was never begun or has already ended, because a
        // successful call removes the key.
        if (startTimes.containsKey(key)) {
            long beginTimestamp = startTimes.remove(key);
            duration = System.currentTimeMillis() - beginTimestamp;
            LogUtil.d("PerformanceLog", id + "=" + duration + "ms");
        }
        return duration;
    }
}
