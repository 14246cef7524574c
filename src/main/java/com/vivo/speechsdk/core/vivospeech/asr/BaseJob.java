/*
 * Holds the volatile job id shared by job subclasses such as AsrJob.
 */
package com.vivo.speechsdk.core.vivospeech.asr;

public abstract class BaseJob {

    public volatile long jobId;

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }
}
