/*
 * Wraps one synthesized audio chunk (TtsInfo) in a Serializable holder, and each getter reads
 * straight from the wrapped object.
 */
package com.vivo.accessibility.asr.tts;

import com.vivo.speechsdk.core.portinglayer.bean.TtsInfo;

import java.io.Serializable;

/**
 * 文件: TtsInfomation
 * 描述:  保存音频片段
 */

public class TtsInfomation implements Serializable {
    public TtsInfo mTtsInfo;

    public TtsInfomation(TtsInfo ttsInfo) {
        mTtsInfo = ttsInfo;
    }

    public byte[] getData() {
        return mTtsInfo.getData();
    }

    public int getTotalSize() {
        return mTtsInfo.getTotal();
    }

    public int getLength() {
        return mTtsInfo.getLength();
    }

    public int getOffset() {
        return mTtsInfo.getOffset();
    }

    @Override
    public String toString() {
        // Only toString allows a null chunk, printing "null"; otherwise it shows just the length,
        // e.g. "data len 320".
        return (mTtsInfo == null) ? "null" : new StringBuilder("data len ").append(mTtsInfo.getLength()).toString();
    }
}
