/*
 * Measures stages with a shared static stopwatch. markStart stores the wall-clock start under the
 * key stage + offset. endStageAt removes that entry, logs the elapsed milliseconds with a stage
 * label, and returns them. Stages marked with the once flag go into onceStages and can be started
 * only once for the life of the process, because that list is never cleared.
 */
package com.vivo.speechsdk.core.vivospeech.asroffline.engine;

import android.util.SparseArray;

import com.vivo.speechsdk.base.utils.LogUtil;

import java.util.ArrayList;

public final class PerformanceTimer {

    public static final int STAGE_ENGINE_INIT = 1000001;              // 引擎初始化耗时
    public static final int STAGE_FIRST_FRAME_RECORD = 1000002;       // 首帧录音耗时
    public static final int STAGE_ENGINE_FIRST_CHAR = 1000003;        // 引擎首字耗时
    public static final int STAGE_USER_FIRST_CHAR = 1000004;          // 用户首字耗时
    public static final int STAGE_VAD_FRONTEND = 1000005;             // VAD前端耗时
    public static final int STAGE_RECORD_START_TO_FIRST_CHAR = 1000006; // 录音开始到首字耗时
    public static final int STAGE_TAIL_CHAR = 1000007;                // 尾字耗时

    /**
     * The keys are action + offset. For example, STAGE_ENGINE_INIT with offset 1000 uses key
     * 1001001.
     */
    public static SparseArray<Long> startTimes = new SparseArray<>();

    public static synchronized void markStart(int action, boolean onceFlag, int offset) {
        // The once check uses the action alone, not action + offset. After
        // markStartOnce(STAGE_TAIL_CHAR), every later mark of that stage is ignored, including
        // repeatable ones and ones with other offsets.
        if (onceStages.contains(action)) {
            return;
        }
        if (onceFlag) {
            onceStages.add(action);
        }
        startTimes.put(action + offset, System.currentTimeMillis());
    }

    public static void markStartOnce(int action) {
        markStart(action, true, 0);
    }

    public static void markStartRepeatable(int action) {
        markStart(action, false, 0);
    }

    public static void endStage(int stage) {
        endStageAt(stage, 0);
    }

    /**
     * This does not just read the time: it removes the entry, so a second call returns 0.
     */
    public static long getElapsed(int action) {
        return endStageAt(action, 0);
    }

    /**
     * Grows by one entry per distinct once-marked stage, and no entry is ever removed.
     */
    public static ArrayList<Integer> onceStages;

    static {
        onceStages = new ArrayList<>();
    }

    /**
     * With no matching start it returns 0 and logs nothing, so 0 can mean either that no start was
     * recorded or that under 1 ms passed. The label depends only on the action, so entries with an
     * offset log the same label as offset 0.
     */
    public static synchronized long endStageAt(int action, int offset) {
        long duration = 0;
        int key = action + offset;
        int keyIndex;
        if ((keyIndex = startTimes.indexOfKey(key)) >= 0) {
            long startTime = startTimes.get(key, (long) 0);
            startTimes.remove(key);
            duration = System.currentTimeMillis() - startTime;
            String stageName;
            switch (action) {
                case STAGE_ENGINE_INIT:
                    stageName = "引擎初始化耗时：";
                    break;
                case STAGE_FIRST_FRAME_RECORD:
                    stageName = "首帧录音耗时：";
                    break;
                case STAGE_ENGINE_FIRST_CHAR:
                    stageName = "引擎首字耗时：";
                    break;
                case STAGE_USER_FIRST_CHAR:
                    stageName = "用户首字耗时：";
                    break;
                case STAGE_VAD_FRONTEND:
                    stageName = "Vad算法前端生效耗时：";
                    break;
                case STAGE_TAIL_CHAR:
                    stageName = "尾字耗时：";
                    break;
                case STAGE_RECORD_START_TO_FIRST_CHAR:
                    stageName = "录音开始到首字耗时：";
                    break;
                default:
                    stageName = "UNKNOW NAME";
                    break;
            }
            LogUtil.d("PerformanceLog", new StringBuilder(stageName).append("=").append(duration).append("ms").toString());
        }
        return duration;
    }
}
