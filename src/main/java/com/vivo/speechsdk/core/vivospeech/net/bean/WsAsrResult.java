/*
 * An immutable ASR message. The envelope fields go up to WsResult, and the recognized payload sits
 * in a nested AsrData, which is also immutable.
 */
package com.vivo.speechsdk.core.vivospeech.net.bean;

/**
 * An ASR result: the envelope and the recognized text.
 */
public class WsAsrResult extends WsResult {
    /**
     * Stored as given, so it may be null; the constructor does not check it.
     */
    private final AsrData data;

    public WsAsrResult(String action, int code, String type, String desc, String sid, boolean isFinish, int vadCode, AsrData data) {
        super(action, code, type, desc, sid, isFinish, vadCode);
        this.data = data;
    }

    public AsrData getData() {
        return data;
    }

    /**
     * Its isLast belongs to the payload and is separate from the envelope's isFinish. pinyin and
     * lastPunct travel alongside the text.
     */
    public static class AsrData {
        private final String text;
        private final int resultId;
        private final int reformation;
        private final String businessInfo;
        private final boolean isLast;
        private final String pinyin;
        private final String lastPunct;

        public AsrData(String text, int resultId, int reformation, String businessInfo, boolean isLast, String pinyin, String lastPunct) {
            this.text = text;
            this.resultId = resultId;
            this.reformation = reformation;
            this.businessInfo = businessInfo;
            this.isLast = isLast;
            this.pinyin = pinyin;
            this.lastPunct = lastPunct;
        }

        public String getText() {
            return text;
        }

        public boolean isLast() {
            return isLast;
        }

        public String getPinyin() {
            return pinyin;
        }

        public String getLastPunct() {
            return lastPunct;
        }
    }
}
