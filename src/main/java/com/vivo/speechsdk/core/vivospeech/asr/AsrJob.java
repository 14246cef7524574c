/*
 * Tracks one recognition request through a numeric state lifecycle. init stores the VivoAsrRequest
 * and copies its request id into the inherited jobId, so jobs are identified by request. State
 * reads and writes go through stateLock, and each change is logged. JobManager holds the jobs, and
 * VivoRecognizeEngine calls destroyJob on each of them during engine teardown.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

import com.vivo.speechsdk.base.utils.LogUtil;
import com.vivo.speechsdk.core.vivospeech.asr.impl.VivoAsrRequest;

public class AsrJob extends BaseJob {
    /**
     * The state values run 0 to 7. setState stores any int, so these values are the only meaning a
     * state has.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_RECORDER_START = 1;
    public static final int STATE_RECORDING = 2;
    public static final int STATE_RECOGNIZING_ASR_START = 3;
    public static final int STATE_RECORDER_STOP = 4;
    public static final int STATE_RECOGNIZE_ERROR = 5;
    public static final int STATE_RECOGNIZE_END = 6;
    public static final int STATE_RECOGNIZE_DESTROY = 7;


    public VivoAsrRequest request;

    /**
     * Guards state so that getState and setState are serialized against each other.
     */
    public final Object stateLock = new Object();

    public volatile int state = STATE_READY;

    public AsrJob(VivoAsrRequest request) {
        init(request);
    }

    public AsrJob() {
    }

    public int getState() {
        synchronized (stateLock) {
            return this.state;
        }
    }

    public void setState(int state) {
        synchronized (stateLock) {
            this.state = state;
            LogUtil.i("AsrJob", "asr job state ==" + state);
        }
    }

    /**
     * The request must be non-null, because its request id is read at once.
     */
    public void init(VivoAsrRequest request) {
        this.request = request;
        this.jobId = request.getReqId();
    }

    public void destroyJob() {
    }
}
