/*
 * An NLU message whose understanding arrives as JSON text in NluData. The envelope's vadCode is
 * fixed to 0, while isFinish comes from the caller.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

/**
 * An NLU result: the envelope and the understanding as JSON text.
 */
public class WsNluResult extends WsResult {
    private final NluData data;

    public WsNluResult(String action, int code, String type, String desc, String sid, boolean isFinish, NluData data) {
        super(action, code, type, desc, sid, isFinish, 0);
        this.data = data;
    }

    public NluData getData() {
        return data;
    }

    /**
     * Keeps its own isLast apart from the envelope's isFinish, and stores resultId with it.
     */
    public static class NluData {
        private final int resultId;
        private final String nluInfo;
        private final boolean isLast;

        public NluData(int resultId, String nluInfo, boolean isLast) {
            this.resultId = resultId;
            this.nluInfo = nluInfo;
            this.isLast = isLast;
        }

        public String getNluInfo() {
            return nluInfo;
        }

        public boolean isLast() {
            return isLast;
        }
    }
}
