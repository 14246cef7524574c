/*
 * A long-audio message. The envelope's finish flag and voice-detection code are fixed here, and
 * the sentence comes in a mutable LasrData filled through setters.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

/**
 * A long-audio result: the envelope and one sentence with its time span and speaker.
 */
public class WsLasrResult extends WsResult {
    private final LasrData data;

    public WsLasrResult(String action, int code, String type, String desc, String sid, LasrData data) {
        // Passes false for isFinish and 0 for vadCode, so getVadCode on this result always returns
        // 0.
        super(action, code, type, desc, sid, false, 0);
        this.data = data;
    }

    public LasrData getData() {
        return data;
    }

    /**
     * The fields start at 0 or null and keep those values until their setters run. bg and ed hold
     * the sentence's time span and speaker holds its speaker number.
     */
    public static class LasrData {
        private int bg;
        private int ed;
        private int speaker;
        private String oneBest;
        private String recvid;
        private String var;

        public void setBg(int bg) {
            this.bg = bg;
        }

        public void setEd(int ed) {
            this.ed = ed;
        }

        public void setSpeaker(int speaker) {
            this.speaker = speaker;
        }

        public void setOneBest(String oneBest) {
            this.oneBest = oneBest;
        }

        public void setRecvid(String recvid) {
            this.recvid = recvid;
        }

        public void setVar(String var) {
            this.var = var;
        }

        public int getBg() {
            return bg;
        }

        public int getEd() {
            return ed;
        }

        public int getSpeaker() {
            return speaker;
        }

        public String getOneBest() {
            return oneBest;
        }
    }
}
