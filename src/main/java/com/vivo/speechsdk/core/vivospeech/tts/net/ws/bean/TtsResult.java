/*
 * Holds one decoded text-to-speech reply received as a websocket message: session id, status code
 * and message, version, a pre-synthesis flag, and a nested TtsData body carrying an audio chunk
 * with its progress counters. Other code reads and writes the fields directly, because they are
 * public and every accessor method is private. Both classes implement Serializable, so a reply can
 * go through Java serialization as a whole.
 */
package com.vivo.speechsdk.core.vivospeech.tts.net.ws.bean;

import com.vivo.speechsdk.core.vivospeech.net.bean.AbsWsMsgResult;

import java.io.Serializable;

public class TtsResult extends AbsWsMsgResult implements Serializable {

    /**
     * 版本号
     */
    public String ver;

    /**
     * 是否预合成该文本
     */
    public boolean preSynthesis;

    /**
     * 错误描述
     */
    public String errorMsg;
    /**
     * 状态码
     */
    public int errorCode;
    /**
     * 会话ID
     */
    public String sid;
    /**
     * 响应数据包体
     */
    public TtsData data;

    /**
     * Sets only the error, session and body fields, so ver stays null and preSynthesis stays false
     * until they are assigned directly.
     */
    public TtsResult(String errorMsg, int errorCode, String sid, TtsData ttsData) {
        this.errorMsg = errorMsg;
        this.errorCode = errorCode;
        this.sid = sid;
        this.data = ttsData;
    }

    private String getVer() {
        return ver;
    }

    private void setVer(String ver) {
        this.ver = ver;
    }

    private boolean isPreSynthesis() {
        return preSynthesis;
    }

    private void setPreSynthesis(boolean preSynthesis) {
        this.preSynthesis = preSynthesis;
    }

    private String getErrorMsg() {
        return errorMsg;
    }

    private void setErrorMsg(String errorMsg) {

        this.errorMsg = errorMsg;
    }

    private int getErrorCode() {
        return errorCode;
    }

    private void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    private String getSid() {
        return sid;
    }

    private void setSid(String sid) {
        this.sid = sid;
    }

    private TtsData getData() {
        return data;
    }

    private void setData(TtsData data) {
        this.data = data;
    }

    /**
     * ver is left out of the printed text, while preSynthesis is appended last.
     */
    @Override
    public String toString() {
        return "TtsResult{" +
                "errorMsg='" + errorMsg + '\'' +
                ", errorCode=" + errorCode +
                ", sid='" + sid + '\'' +
                ", data=" + data +
                ", preSynthesis=" + preSynthesis +
                '}';
    }

    /**
     * Body of a reply: an audio byte chunk plus integer counters for length, status, slice, offset
     * and total. After the no-argument constructor, every field is null or 0.
     */
    public static class TtsData implements Serializable {
        /**
         * 音频数据
         */
        public byte[] audio;

        /**
         * Stored apart from audio, so it can hold a length even when the array is null, and
         * nothing in this class checks that the two agree.
         */
        public int audioLength;
        /**
         * 合成状态
         */
        public int status;
        /**
         * 传输切片次数
         */
        public int slice;
        /**
         * 语音偏移位置
         */
        public int offset;
        /**
         * 合成文本总长度
         */
        public int total;

        public TtsData() {
        }

        private byte[] getAudio() {
            return audio;
        }

        private void setAudio(byte[] audio) {
            this.audio = audio;
        }

        private int getAudioLength() {
            return audioLength;
        }

        private void setAudioLength(int audioLength) {
            this.audioLength = audioLength;
        }

        private int getStatus() {
            return status;
        }

        private void setStatus(int status) {
            this.status = status;
        }

        private int getSlice() {
            return slice;
        }

        private void setSlice(int slice) {
            this.slice = slice;
        }

        private int getOffset() {
            return offset;
        }

        private void setOffset(int offset) {
            this.offset = offset;
        }

        private int getTotal() {
            return total;
        }

        private void setTotal(int total) {
            this.total = total;
        }

        /**
         * Prints audioLength in place of the audio bytes, so the chunk contents never appear in
         * the returned text.
         */
        @Override
        public String toString() {
            return "TtsData{" +
                    ", length =" + audioLength +
                    ", status=" + status +
                    ", slice=" + slice +
                    ", offset=" + offset +
                    ", total=" + total +
                    '}';
        }
    }
}
